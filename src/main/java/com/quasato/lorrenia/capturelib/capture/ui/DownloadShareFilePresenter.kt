/*
 * Sits between the dialog and PropsManager. It requests props by id with itself as the download
 * listener, checks readiness, and cancels its requests when the dialog closes. Each downloader
 * event becomes a DownloadShareFileView call, and timeouts are reported as failures.
 */
package com.quasato.lorrenia.capturelib.capture.ui

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.general.db.props.PropsDBModel
import com.lorrenia.quasato.general.props.PropsDownloader
import com.lorrenia.quasato.general.props.PropsManager

class DownloadShareFilePresenter : BasePresenter<DownloadShareFileView>(), PropsDownloader.DownloadListener {
    override fun getViewClass(): Class<*> {
        return DownloadShareFileView::class.java
    }

    fun startDownload(model: PropsDBModel) {
        // The presenter registers itself as the listener, so the four events below arrive here for
        // the model's propsId.
        PropsManager.requestProps(model.propsId, this)
    }

    fun isPropsReady(model: PropsDBModel): Boolean {
        return PropsManager.isPropsReady(model)
    }

    fun cancelDownload() {
        PropsManager.cancelAllProps(this)
    }

    override fun onSuccess(propsId: Long, path: String?) {
        view?.onDownloadSuccess(path)
    }

    override fun onFailure(propsId: Long, errorMsg: String) {
        // The error message is dropped, so the view learns only that the download failed.
        view?.onDownloadFailed()
    }

    override fun onProgress(propsId: Long, progress: Float) {
        // The fraction is scaled to percent and truncated, so 0.425 becomes 42.
        view?.onProgress((progress * 100).toInt())
    }

    override fun onTimeout(propsId: Long) {
        view?.onDownloadFailed()
    }
}
