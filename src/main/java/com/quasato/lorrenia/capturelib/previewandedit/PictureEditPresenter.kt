/*
 * Contract for the picture edit screen, bound to PictureEditView: it holds the CaptureInfo being
 * edited and refreshes or saves its pictures.
 */
package com.quasato.lorrenia.capturelib.previewandedit

import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class PictureEditPresenter : BasePresenter<PictureEditView>() {

    abstract var captureInfo: CaptureInfo?

    abstract fun refreshPictures()

    abstract fun savePictures()

    override fun getViewClass(): Class<*>? {
        return PictureEditView::class.java
    }

}
