/*
 * Shows a small, centred, untitled dialog while the presenter fetches a music's files, or skips
 * the fetch when they are all there already, and then reports once to the callback. The id and
 * urls travel in the arguments, but the callback lives only in a field. The presenter drives the
 * view through setProgress and the two end methods. The finished flag makes the first end win, and
 * onDismiss reads it to tell a close by the user apart from an end.
 */
package com.quasato.lorrenia.capturelib.pickbgm.ui

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.view.RoundProgressBar
import com.quasato.lorrenia.capturefacade.CaptureCallback
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.pickbgm.impl.BgmDownloader

/**
 * Downloads a picked music's files with a progress ring and hands their local paths (in the order of
 * the urls) to the callback, or tells it that the download failed; it closes itself either way.
 */
class BgmDownloadDialog : MvpFragment<BgmDownloadPresenter, BgmDownloadView>(), BgmDownloadView {

    companion object {
        /** The id names the files (files already downloaded under it are used as they are). */
        fun create(bgmId: String?, urls: List<String>, callback: CaptureCallback?): BgmDownloadDialog {
            // The urls are copied into an ArrayList because putStringArrayList takes only that
            // type; bgmId may be null and is stored as given.
            return BgmDownloadDialog().apply {
                this.callback = callback
                arguments = Bundle().apply {
                    putString("extra_bgm_id", bgmId)
                    putStringArrayList("extra_download_url", ArrayList(urls))
                }
            }
        }
    }

    private var callback: CaptureCallback? = null
    private var bgmId: String? = null
    private var urls: ArrayList<String>? = null
    private var progressBar: RoundProgressBar? = null
    /**
     * Set by whichever of onDownloadComplete or onDownloadError runs first, so any later call to
     * either does nothing; onDismiss reads it to decide whether to cancel.
     */
    private var finished = false

    override fun createPresenter(): BgmDownloadPresenter = BgmDownloader()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read from the arguments here rather than kept from create, so the id and urls are there
        // again when the fragment is recreated.
        bgmId = arguments?.getString("extra_bgm_id")
        urls = arguments?.getStringArrayList("extra_download_url")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Has to come before the dialog's content is set, and that happens only after onCreateView
        // returns.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.capture_dialog_download_bgm_file, container, false)
        view.findViewById<TextView>(R.id.tv_title_dialog_download_share_file).text =
                ResourceUtils.getString(R.string.capture_bgm_downloading)
        progressBar = view.findViewById(R.id.rpb_progress_dialog_download_share_file)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Files already on disk complete the dialog at once, so onSuccess gets the existing paths
        // while the view is still being created, and nothing is downloaded.
        if (presenter.isAllDownloaded(bgmId, urls)) {
            onDownloadComplete()
        } else {
            presenter.startDownload(bgmId, urls)
        }
    }

    override fun onStart() {
        super.onStart()
        // The size is set here because the dialog's window is ready by onStart; without a dialog
        // window the layout is left as it is.
        val window = dialog?.window ?: return
        window.setBackgroundDrawable(ColorDrawable(ResourceUtils.getColor(R.color.black_10)))
        val params = window.attributes
        params.gravity = Gravity.CENTER
        // The dialog is 150dp wide and only as tall as its content.
        params.width = ResourceUtils.dp2px(150f)
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
        // A touch outside does not close it, but back still does, and onDismiss turns that into a
        // cancel.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun setProgress(percent: Int) {
        progressBar?.updateProgress(percent, true)
    }

    override fun onDownloadComplete() {
        if (finished) return
        finished = true
        // The paths are asked of the presenter rather than carried by the download, and they come
        // in the order of the urls.
        callback?.onSuccess(presenter.getFilePaths(bgmId, urls))
        // dismissAllowingStateLoss does not throw when the end arrives after the state was saved;
        // this dismissal reaches onDismiss with finished already true, so nothing is cancelled.
        dismissAllowingStateLoss()
    }

    override fun onDownloadError() {
        if (finished) return
        finished = true
        callback?.onError(ResourceUtils.getString(R.string.capture_download_failed))
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Closed by the user (back) before the end: the downloads stop.
        if (!finished) {
            presenter.cancelDownloads()
        }
        super.onDismiss(dialog)
    }
}
