package com.lorrenia.quasato.general.recorder.ui.lyric

import android.content.Context
import android.util.AttributeSet
import com.lorrenia.quasato.general.recorder.performance.LyricInfo

/**
 * The lyric line being sung (and the next) over a room while a song plays; it also tells which
 * line a time falls in, so that the room can show who sings it.
 */
class SingleLinePlayLyricView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : PlayLyricView(context, attrs) {

    private var lyric: LyricInfo? = null

    override fun setLyric(lyric: LyricInfo?) {
        this.lyric = lyric
        super.setLyric(lyric)
    }

    /** The index of the line sung at [time] (ms into the song), -1 before the first or without lyrics. */
    fun getLineIndex(time: Long): Int = lyric?.sentenceAt(time) ?: -1
}
