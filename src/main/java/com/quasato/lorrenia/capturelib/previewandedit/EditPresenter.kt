/*
 * Declares the presenter contract for the video preview-and-edit screen, bound to EditView through
 * getViewClass. Implementations take the render surface and video size, drive playback, apply trim
 * ranges to the video and its background music, set vocal and background music volumes and the
 * cover, and expose the current CaptureInfo.
 */
package com.quasato.lorrenia.capturelib.previewandedit

import android.view.Surface
import android.view.SurfaceHolder
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.lorrenia.baserecord.model.EditVideoCoverModel
import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class EditPresenter : BasePresenter<EditView>() {

    abstract fun captureInfo(): CaptureInfo?

    abstract fun applyTrimRange(start: Long, end: Long)

    abstract fun applyCaptureInfo(captureInfo: CaptureInfo)

    abstract fun setSurface(surface: Surface, width: Int, height: Int)

    abstract fun setSurfaceHolder(surface: SurfaceHolder)

    abstract fun setBackgroundMusic(music: CaptureAudioModel?)

    abstract fun setVideoSize(width: Int, height: Int)

    abstract fun refreshPlayer()

    abstract fun startPlayback()

    abstract fun pausePlayback()

    abstract fun stopPlayback()

    abstract fun resetPlayer()

    abstract fun setVolume(volume: Int, remuxing: Boolean)

    abstract fun applyBgmTrimRange(start: Long, end: Long)

    abstract fun setBgmVolume(volume: Int, remuxing: Boolean)

    abstract fun setCoverInfo(coverInfo: EditVideoCoverModel)

    /**
     * Tells BasePresenter which view interface this presenter attaches to.
     */
    override fun getViewClass(): Class<*>? {
        return EditView::class.java
    }

}
