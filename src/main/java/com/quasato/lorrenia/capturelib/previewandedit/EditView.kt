/*
 * Callbacks an edit presenter sends its screen: rendered frames with surface size, playback
 * position, playback and save errors, and whether music loaded.
 */
package com.quasato.lorrenia.capturelib.previewandedit

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.common.SMMediaException

interface EditView : MvpView {

    fun onFrameReady(position: Long, surfaceWidth: Int, surfaceHeight: Int)

    fun onPositionChanged(position: Long)

    fun onPlayError(e: SMMediaException)

    fun onSaveError(e: SMMediaException)

    fun onMusicLoaded(loaded: Boolean)

}
