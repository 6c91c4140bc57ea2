/*
 * Shows a small centered progress dialog while a props package is fetched, then passes the local
 * path to a CaptureCallback. In onViewCreated, it reports success at once if the presenter says
 * the props are already ready. Otherwise it asks for external-storage write permission and starts
 * the download only if permission is granted. DownloadShareFilePresenter relays downloader events
 * back through the DownloadShareFileView methods. Success is moved to the main thread, and every
 * outcome dismisses the dialog, which cancels the presenter's downloads.
 */
package com.quasato.lorrenia.capturelib.capture.ui

import android.Manifest
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.quasato.lorrenia.capturelib.R
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.quasato.general.db.props.PropsDBModel
import com.lorrenia.quasato.general.view.RoundProgressBar

class DownloadShareFileDialog : MvpFragment<DownloadShareFilePresenter, DownloadShareFileView>(), DownloadShareFileView {

    /**
     * Set through newInstance; a dialog the system recreates has none and dismisses itself.
     */
    lateinit var model: PropsDBModel
    private var titleView: TextView? = null
    private var progressBar: RoundProgressBar? = null
    private var downloaded = false
    /**
     * Only newInstance sets this, so it is null in a recreated dialog.
     */
    private var callback: CaptureCallback? = null

    override fun createPresenter(): DownloadShareFilePresenter {
        return DownloadShareFilePresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        // Android accepts the no-title feature only before the dialog content is set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.attributes?.windowAnimations = android.R.style.Animation_Dialog
        val view = inflater.inflate(R.layout.capture_dialog_download_bgm_file, container, false)
        titleView = view.findViewById(R.id.tv_title_dialog_download_share_file)
        progressBar = view.findViewById(R.id.rpb_progress_dialog_download_share_file)
        progressBar?.setRoundProgressBarListener(EmptyShareProgressListener())
        return view
    }

    // Dismissing always allows state loss
    override fun dismiss() {
        super.dismissAllowingStateLoss()
    }

    override fun onDismiss(di: DialogInterface) {
        // Every close, including the dismiss that follows success, tells the presenter to cancel
        // the downloads it registered.
        presenter.cancelDownload()
        super.onDismiss(di)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        window.setBackgroundDrawable(ResourceUtils.getColorDrawable(R.color.black_10))
        val wlp = window.attributes
        wlp?.gravity = Gravity.CENTER
        // 150 dp converted to pixels, for example 450 px at density 3.0.
        wlp?.width = ResourceUtils.dp2px(150F)
        wlp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = wlp
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Later code reads model, and reading a lateinit property before it is set throws
        // UninitializedPropertyAccessException.
        if (!::model.isInitialized) {
            dismiss()
            return
        }
        // Props that are already present skip both the permission request and the download.
        if (presenter.isPropsReady(model)) {
            downloaded = true
            onDownloadSuccess(model.pkgLocalUrl)
        } else {
            activity?.let {
                val disposable = RxPermissions(it)
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe {
                            // If permission is granted, the download starts; a denial is reported
                            // the same way as a failed download.
                            if (it) {
                                presenter.startDownload(model)
                            } else {
                                onDownloadFailed()
                            }
                        }
                // The subscription goes to addDisposable so that the fragment's base class holds
                // it.
                addDisposable(disposable)
            }
        }
    }

    override fun onDownloadSuccess(path: String?) {
        // Views may be touched only on the main thread, so calls from other threads re-post
        // themselves through the main handler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            titleView?.text = ResourceUtils.getString(R.string.capture_bgm_download_success)
            downloaded = true
            progressBar?.updateProgress(100, true)
            // A null path reaches the callback as an empty string.
            callback?.onItemChosen(model, path ?: "")
            dismiss()
        } else {
            ThreadUtils.getMainHandler().post { onDownloadSuccess(path) }
        }
    }

    override fun onDownloadFailed() {
        // On failure, onNameChosen receives the failure text; unlike the music dialog, this path
        // passes no error code.
        callback?.onNameChosen(ResourceUtils.getString(R.string.capture_download_failed))
        dismiss()
    }

    override fun onProgress(progress: Int) {
        progressBar?.updateProgress(progress, true)
    }

    companion object {
        fun newInstance(callback: CaptureCallback?, model: PropsDBModel): DownloadShareFileDialog {
            val dialog = DownloadShareFileDialog()
            val args = Bundle()
            // The arguments bundle stays empty, because model and callback are kept only in
            // fields.
            dialog.arguments = args
            dialog.model = model
            dialog.callback = callback
            return dialog
        }
    }

    /**
     * Gives the progress bar a listener whose callbacks do nothing.
     */
    internal class EmptyShareProgressListener : RoundProgressBar.ProgressListener {
        override fun onProgressFinished() {
        }

        override fun onProgressChanged(progress: Int, max: Int) {
        }
    }


}
