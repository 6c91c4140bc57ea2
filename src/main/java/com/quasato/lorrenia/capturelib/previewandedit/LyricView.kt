/*
 * Receives lyric load results: the parsed lyric with its start time, or a failure.
 */
package com.quasato.lorrenia.capturelib.previewandedit

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.recorder.performance.LyricInfo

interface LyricView : MvpView {

    fun onLyricLoaded(lyric: LyricInfo?, lyricStartTime: Long)

    fun onLyricError()

}
