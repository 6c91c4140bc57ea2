/*
 * Screen callbacks for picture editing: toggling a progress indicator and receiving the
 * CaptureInfo once pictures are loaded or saved.
 */
package com.quasato.lorrenia.capturelib.previewandedit

import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.lorrenia.framework.fragment.mvp.MvpView

interface PictureEditView : MvpView {

    fun showProgress(show: Boolean)

    fun onPicturesLoaded(captureInfo: CaptureInfo)

    fun onPicturesSaved(captureInfo: CaptureInfo)

}
