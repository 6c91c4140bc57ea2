/*
 * Callbacks the presenter uses to report progress percentages, success and failure.
 */
package com.quasato.lorrenia.capturelib.ditto

import com.lorrenia.framework.fragment.mvp.MvpView

interface DownloadView : MvpView {

    fun setProgress(percent: Int)

    fun onComplete()

    fun onError()

}
