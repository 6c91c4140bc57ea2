/*
 * Declares the download operations the dialog drives, each taking a business id and the image URL
 * list that together name the saved files; getViewClass ties it to DownloadView.
 */
package com.quasato.lorrenia.capturelib.ditto

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class DownloadPresenter : BasePresenter<DownloadView>() {

    override fun getViewClass(): Class<*> {
        return DownloadView::class.java
    }

    abstract fun startDownload(businessId: String?, img: ArrayList<String>?)
    abstract fun allDownloaded(businessId: String?, img: ArrayList<String>?): Boolean
    abstract fun getDownloadPaths(businessId: String?, img: ArrayList<String>?): List<String>
    abstract fun cancelAll()
}
