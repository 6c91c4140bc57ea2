/*
 * Empty view contract for the photo capture page; it adds nothing beyond MvpView.
 */
package com.quasato.lorrenia.capturelib.capture

import com.lorrenia.framework.fragment.mvp.MvpView

interface CapturePhotoView : MvpView {

}
