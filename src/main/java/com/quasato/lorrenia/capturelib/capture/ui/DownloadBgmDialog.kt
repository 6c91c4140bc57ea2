/*
 * Shows a small centered progress dialog while a group template's background music is fetched,
 * then hands the result to a CaptureCallback2. The presenter starts loading in onViewCreated with
 * the id and template given to newInstance. It reports back through the DownloadBgmView methods,
 * and success is moved onto the main thread before any view is touched. Every outcome ends in
 * dismiss, and onDismiss then releases the presenter.
 */
package com.quasato.lorrenia.capturelib.capture.ui

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.quasato.lorrenia.capturefacade.CaptureCallback2
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.capture.ui.presenter.GroupTemplatePresenter
import com.quasato.lorrenia.capturelib.group.utils.TemplateValidator
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.quasato.general.bean.tweet.GroupTplBean
import com.lorrenia.quasato.general.view.RoundProgressBar

class DownloadBgmDialog : MvpFragment<DownloadBgmPresenter, DownloadBgmView>(), DownloadBgmView {
    override fun createPresenter(): DownloadBgmPresenter {
        return GroupTemplatePresenter()
    }

    private var titleView: TextView? = null
    private var progressBar: RoundProgressBar? = null
    private var downloaded = false
    /**
     * newInstance sets these fields directly rather than through the arguments bundle, so a dialog
     * the system recreates has them all null.
     */
    private var callback: CaptureCallback2? = null
    private var groupTpl: GroupTplBean? = null
    private var groupId: Long? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        // The no-title feature is requested here because Android only accepts it before the
        // dialog's content is set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.attributes?.windowAnimations = android.R.style.Animation_Dialog
        val view = inflater.inflate(R.layout.capture_dialog_download_bgm_file, container, false)
        titleView = view.findViewById(R.id.tv_title_dialog_download_share_file)
        progressBar = view.findViewById(R.id.rpb_progress_dialog_download_share_file)
        // This listener ignores both events, so the bar moves only through the updateProgress
        // calls below.
        progressBar?.setRoundProgressBarListener(EmptyBgmProgressListener())
        return view
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // If the validator check fails, the caller gets the failure text with code 1 and the
        // dialog closes before any load starts.
        if (!TemplateValidator.validate()) {
            callback?.onDownloadMessage(ResourceUtils.getString(R.string.capture_download_failed), 1)
            dismiss()
        }
    }

    // Dismissing always allows state loss
    override fun dismiss() {
        super.dismissAllowingStateLoss()
    }

    override fun onDismiss(di: DialogInterface) {
        // Every way the dialog closes passes through here, so each close releases the presenter.
        presenter.release()
        super.onDismiss(di)
    }

    override fun onStart() {
        super.onStart()
        // The window exists only by onStart, so sizing waits until then and is skipped if the
        // dialog has no window.
        val window = dialog?.window ?: return
        window.setBackgroundDrawable(ResourceUtils.getColorDrawable(R.color.black_10))
        val wlp = window.attributes
        wlp?.gravity = Gravity.CENTER
        // 150 dp converted to pixels, for example 450 px at density 3.0.
        wlp?.width = ResourceUtils.dp2px(150F)
        wlp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = wlp
        dialog?.setCancelable(true)
        // Back press closes the dialog, but a tap outside the box does not.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        if (TemplateValidator.validate()) {
            // A null groupId, as in a recreated dialog, is sent as 0, and groupTpl may be null.
            presenter.loadGroupTpl(groupId ?: 0L, groupTpl)
        }
    }

    override fun onDownloadSuccess(path: String?, bean: GroupTplBean) {
        // Views may be touched only on the main thread, so a call from another thread re-posts
        // itself to the main handler and runs this branch there.
        if (Looper.getMainLooper() == Looper.myLooper()) {

            titleView?.text = ResourceUtils.getString(R.string.capture_bgm_download_success)
            downloaded = true
            progressBar?.updateProgress(100, true)
            callback?.onBgmReady(bean, path)
            dismiss()
        } else {
            ThreadUtils.getMainHandler().post { onDownloadSuccess(path, bean) }
        }
    }

    override fun onDownloadFailed(code: Int) {
        // The presenter's failure code reaches the caller unchanged.
        callback?.onDownloadMessage(ResourceUtils.getString(R.string.capture_download_failed), code)
        dismiss()
    }

    override fun onProgress(progress: Int) {
        progressBar?.updateProgress(progress, true)
    }

    override fun onDownloadCancel() {
        // Cancel closes the dialog without notifying the callback.
        dismiss()
    }

    companion object {
        fun newInstance(groupId: Long, bean: GroupTplBean?, callback: CaptureCallback2?): DownloadBgmDialog {
            val dialog = DownloadBgmDialog()
            val args = Bundle()
            dialog.arguments = args
            dialog.groupTpl = bean
            dialog.callback = callback
            dialog.groupId = groupId
            return dialog
        }
    }


    /**
     * Gives the progress bar a listener whose callbacks do nothing.
     */
    internal class EmptyBgmProgressListener : RoundProgressBar.ProgressListener {
        override fun onProgressFinished() {

        }

        override fun onProgressChanged(progress: Int, max: Int) {

        }
    }


}
