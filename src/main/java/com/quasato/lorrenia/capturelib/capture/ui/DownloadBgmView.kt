/*
 * These are the callbacks through which the music presenter reports download progress and outcome;
 * success carries a nullable path and its template.
 */
package com.quasato.lorrenia.capturelib.capture.ui

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.bean.tweet.GroupTplBean

interface DownloadBgmView : MvpView {
    fun onDownloadFailed(code: Int)
    fun onDownloadSuccess(path: String?, groupTpl: GroupTplBean)
    fun onProgress(progress: Int)
    fun onDownloadCancel()
}
