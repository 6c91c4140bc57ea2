/*
 * Maps a playback position to an index into lyricInfo's sentence list and notifies a listener when
 * that index changes and on position updates. updatePosition stores the time, resolves the index
 * through findSentenceIndex, then fires callbacks. The lookup depends on currentIndex left by the
 * previous update.
 */
package com.lorrenia.quasato.general.recorder.ui.lyric.shortvideo

import com.lorrenia.quasato.general.recorder.performance.LyricInfo

class LyricWrapper {


    var lyricInfo: LyricInfo? = null

    private var time: Long = 0
    /**
     * -1 means no sentence yet, so the first resolved index, which is at least 0, always differs
     * from it.
     */
    private var currentIndex = -1

    var listener: OnSentenceChangeListener? = null

    var skipMode = false

    interface OnSentenceChangeListener {
        fun onSentenceChanged(index: Int, sentence: LyricInfo.Sentence)

        /**
         * 句子播放进度回调
         */
        fun onSentenceProgress(index: Int, sentence: LyricInfo.Sentence, progress: Float)
    }

    /**
     * Bounds are inclusive at both ends, so the current sentence wins at a shared boundary, and
     * the earlier sentence wins in the scan. Take sentences 0–1000 and 2000–3000. At t=1500 it
     * keeps currentIndex, or 0 before any match. At t=5000 with currentIndex 0, skip mode returns
     * 1 and normal mode stays at 0.
     */
    fun findSentenceIndex(time: Long = this.time): Int {
        //时间仍在当前句范围内，直接返回当前句
        val lastSentence = if (currentIndex >= 0) lyricInfo?.lyric?.getOrNull(currentIndex) else null
        if (lastSentence != null && time >= lastSentence.startTime && time <= (lastSentence.startTime + lastSentence.duration)) {
            return currentIndex
        }

        //如果在跳过模式下，且歌词已经播放完毕，返回最后一句的index
        if (skipMode && lyricInfo?.lyric?.lastOrNull() != null && time > lyricInfo!!.lyric!!.last().startTime + lyricInfo!!.lyric!!.last().duration) {
            return lyricInfo?.lyric?.lastIndex ?: 0
        }

        //遍历寻找
        lyricInfo?.lyric?.forEachIndexed { index, sentence ->
            if (time >= sentence.startTime && time <= (sentence.startTime + sentence.duration)) {
                return index
            }
        }

        return maxOf(0, currentIndex)
    }

    fun updatePosition(position: Long) {
        time = position

        //找不到对应歌词时，返回上一条歌词
        val index = findSentenceIndex(time)

        if (index != currentIndex) {
            currentIndex = index

            // With an empty lyric list the index becomes 0 and no sentence is found, so no
            // listener fires.
            lyricInfo?.lyric?.getOrNull(currentIndex)?.let {
                listener?.onSentenceChanged(currentIndex, it)
            }
        }

        val progress = getSentenceProgress(time)
        if (progress > 0) {

            lyricInfo?.lyric?.getOrNull(currentIndex)?.let {
                listener?.onSentenceProgress(currentIndex, it, progress)
            }
        }
    }

    fun getSentenceProgress(time: Long): Float {
        return 1f
    }


}
