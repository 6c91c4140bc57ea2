/*
 * Contract for a music presenter reporting to LyricView: it holds the current CaptureInfo, loads
 * lyrics for an audio model, and checks whether another CaptureInfo differs from the held one.
 */
package com.quasato.lorrenia.capturelib.previewandedit

import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class MusicPresenter : BasePresenter<LyricView>() {

    abstract var captureInfo: CaptureInfo?

    abstract fun loadLyrics(audioModel: CaptureAudioModel?)

    abstract fun hasChanged(captureInfo: CaptureInfo?): Boolean

    override fun getViewClass(): Class<*>? {
        return LyricView::class.java
    }

}
