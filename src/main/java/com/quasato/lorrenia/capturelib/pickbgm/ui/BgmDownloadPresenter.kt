package com.quasato.lorrenia.capturelib.pickbgm.ui

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

/**
 * Downloads a picked music's files (the music, then its lyrics) into the music folder; files already
 * there are not downloaded again.
 */
abstract class BgmDownloadPresenter : BasePresenter<BgmDownloadView>() {

    override fun getViewClass(): Class<*> = BgmDownloadView::class.java

    abstract fun startDownload(bgmId: String?, urls: ArrayList<String>?)

    /** The local paths of the files at urls, in the same order. */
    abstract fun getFilePaths(bgmId: String?, urls: ArrayList<String>?): List<String>

    abstract fun cancelDownloads()

    abstract fun isAllDownloaded(bgmId: String?, urls: ArrayList<String>?): Boolean
}

/** Progress (a percent) and the end of a music download. */
interface BgmDownloadView : MvpView {
    fun setProgress(percent: Int)

    fun onDownloadComplete()

    fun onDownloadError()
}
