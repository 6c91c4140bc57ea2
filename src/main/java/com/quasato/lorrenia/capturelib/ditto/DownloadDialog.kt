/*
 * Shows a small, centred dialog with a round progress bar while the presenter fetches a business's
 * files, then hands the saved paths to a DittoListener. If onCreate finds every file already
 * present, it reports the result and dismisses at once, and onViewCreated then skips the download.
 * Otherwise it requests the storage write permission; once granted, the presenter downloads and
 * pushes progress back through setProgress. onComplete fills the bar to 100, and the bar's
 * finished callback calls submitResult. A failure or a denied permission reports a failure message
 * and closes the dialog, and every dismissal pauses the presenter's tasks.
 */
package com.quasato.lorrenia.capturelib.ditto

import android.Manifest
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
import com.quasato.lorrenia.capturelib.R
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.general.view.RoundProgressBar

class DownloadDialog : MvpFragment<DownloadPresenter, DownloadView>(), DownloadView {

    private var titleView: TextView? = null
    private var progressBar: RoundProgressBar? = null
    private var downloadDone = false
    private var callback: DittoListener? = null
    private var businessId: String? = null
    private var downloadUrls: ArrayList<String>? = null

    companion object {
        /**
         * Returns null when businessId or urls is null or empty, so callers must handle a missing
         * dialog.
         */
        fun newInstance(businessId: String?, urls: List<String>, listener: DittoListener?): DownloadDialog? {
            if (businessId.isNullOrEmpty() || urls.isNullOrEmpty()) {
                return null
            }
            val dialog = DownloadDialog()
            dialog.setCallback(listener)
            val args = Bundle()
            args.putString("extra_business_id", businessId)
            args.putStringArrayList("extra_download_url", ArrayList(urls))
            dialog.arguments = args
            return dialog
        }

        fun newInstance(businessId: String?, url: String, listener: DittoListener?): DownloadDialog? {
            return newInstance(businessId, listOf(url), listener)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        businessId = arguments?.getString("extra_business_id")
        downloadUrls = arguments?.getStringArrayList("extra_download_url")
        // This runs before any view exists; when all files are already saved, the result is sent
        // and the dialog dismissed here, and downloadDone makes onViewCreated skip the download.
        if (presenter.allDownloaded(businessId, downloadUrls)) {
            downloadDone = true
            submitResult()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.attributes?.windowAnimations = android.R.style.Animation_Dialog
        val view = inflater.inflate(R.layout.capturelib_dialog_download_ditto, container, false)
        titleView = view.findViewById(R.id.tv_title_dialog_download_share_file)
        progressBar = view.findViewById(R.id.rpb_progress_dialog_download_share_file)
        progressBar?.setRoundProgressBarListener(object : RoundProgressBar.ProgressListener {
            override fun onProgressChanged(progress: Int, max: Int) {
            }

            // Fires when the bar reaches its maximum, which onComplete drives by setting 100;
            // submitResult passes paths only if downloadDone is set.
            override fun onProgressFinished() {
                submitResult()
            }
        })
        return view
    }


    override fun createPresenter(): DownloadPresenterImpl {
        return DownloadPresenterImpl()
    }

    fun dismissDialog() {
        // Allowing state loss lets a dismissal from an asynchronous callback proceed even after
        // the host has saved its state.
        super.dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Pauses the presenter's tasks on every dismissal, whether after success, error or
        // permission denial.
        presenter.cancelAll()
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        // Window sizing is done in onStart, once the dialog window exists: the width is fixed at
        // 150dp, and neither back nor an outside touch closes the dialog.
        val win = dialog?.window
        win?.setBackgroundDrawable(ColorDrawable(ResourceUtils.getColor(com.quasato.lorrenia.capturelib.R.color.black_10)))
        val params = win!!.attributes
        params?.gravity = Gravity.CENTER
        params?.width = ResourceUtils.dpToPx(150f)
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        win.attributes = params
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set in onCreate when everything was already on disk; the dialog is already dismissing,
        // so nothing is started.
        if (downloadDone) {
            return
        }

        activity?.let {
            // Downloads start only after WRITE_EXTERNAL_STORAGE is granted; a denial is handled
            // exactly like a download error.
            val disposable = RxPermissions(it)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { granted ->
                        if (granted) {
                            presenter.startDownload(businessId, downloadUrls)
                        } else {
                            onError()
                        }
                    }
            addDisposable(disposable)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onComplete() {
        // Marks success before driving the bar to 100, so the bar's finished callback reports the
        // paths.
        downloadDone = true
        progressBar?.updateProgress(100, true)
    }

    override fun onError() {
        // Failure is reported through onTweetSelected with the localized download-failed message.
        callback?.onTweetSelected(ResourceUtils.getString(com.quasato.lorrenia.capturelib.R.string.capture_download_failed))
        dismissDialog()
    }

    override fun setProgress(percent: Int) {
        progressBar?.updateProgress(percent, true)
    }

    fun setCallback(callback: DittoListener?) {
        this.callback = callback
    }

    private fun submitResult() {
        // Without downloadDone, the dialog just closes with no result callback.
        if (downloadDone) {
            callback?.onImagesSelected(presenter.getDownloadPaths(businessId, downloadUrls))
        }
        dismissDialog()
    }
}
