/*
 * Base presenter for the photo capture page, tied to the CapturePhotoView contract through
 * getViewClass.
 */
package com.quasato.lorrenia.capturelib.capture

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class CapturePhotoPresenter : BasePresenter<CapturePhotoView>() {
    override fun getViewClass(): Class<*> {
        return CapturePhotoView::class.java
    }
}
