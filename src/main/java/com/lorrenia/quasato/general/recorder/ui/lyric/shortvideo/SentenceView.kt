/*
 * Contract for a view that displays one lyric sentence. SentenceViewFactory pushes styling through
 * it when creating a view, SwitcherLyricView feeds it sentences and times, and reset clears it.
 */
package com.lorrenia.quasato.general.recorder.ui.lyric.shortvideo

import com.lorrenia.quasato.general.recorder.performance.LyricInfo

interface SentenceView {

    fun setLyricSentence(sentence: LyricInfo.Sentence)

    fun setTime(time: Long)

    fun setNormalTextSize(size: Int)

    fun setSelectTextSize(size: Int)

    fun setNormalTextColor(color: Int)

    fun setSelectTextColor(color: Int)

    fun setSelectTextStyle(style: Int)

    fun setTextGravity(gravity: Int)

    fun setTextShadow(radius: Float, dx: Float, dy: Float, color: Int)

    fun setLyricMaxLines(maxLines: Int)

    fun reset()

}
