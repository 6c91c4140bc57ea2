/*
 * Defines how the props presenter reports percent progress and the outcome to its dialog.
 */
package com.quasato.lorrenia.capturelib.capture.ui

import com.lorrenia.framework.fragment.mvp.MvpView

interface DownloadShareFileView : MvpView {
    fun onProgress(progress: Int)
    fun onDownloadSuccess(path: String?)
    fun onDownloadFailed()
}
