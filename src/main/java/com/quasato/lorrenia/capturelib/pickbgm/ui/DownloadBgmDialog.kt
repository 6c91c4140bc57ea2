/*
 * Runs the download of one Props in a small centered dialog with a round progress bar, and closes
 * itself on success, failure or timeout. newInstance stores the Props in the arguments and the
 * listener in a field. onCreate reads the Props back, and onViewCreated starts
 * PropsManager.prepareProps with this dialog as the download listener. Each download callback
 * posts its work through runOnUiThread, and only success is forwarded to listener. Every
 * dismissal, including the one after success, goes through onDismiss, which calls
 * PropsManager.cancelProps for the same Props.
 */
package com.quasato.lorrenia.capturelib.pickbgm.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.quasato.lorrenia.capturelib.R
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.general.props.PropsDownloader
import com.lorrenia.quasato.general.props.PropsManager
import com.lorrenia.quasato.general.props.model.Props
import com.lorrenia.quasato.general.view.RoundProgressBar

class DownloadBgmDialog : BaseFragment(), PropsDownloader.DownloadListener {

    companion object Factory {
        /**
         * Only props is kept in the arguments; listener lives in a field, so a dialog re-created
         * from its arguments has none.
         */
        fun newInstance(props: Props, downloadListener: PropsDownloader.DownloadListener?): DownloadBgmDialog {
            return DownloadBgmDialog().apply {
                listener = downloadListener
                arguments = Bundle().apply {
                    putParcelable("props_bean", props)
                }
            }
        }
    }

    private var titleView: TextView? = null

    private var progressBar: RoundProgressBar? = null

    private var props: Props? = null

    private var downloaded: Boolean = false

    var listener: PropsDownloader.DownloadListener? = null

    /**
     * Progress is forced to 100 before listener hears of success, and then the dialog closes. With
     * no attached activity the whole block is skipped, dismiss included.
     */
    override fun onSuccess(taskId: Long, path: String?) {
        activity?.runOnUiThread {
            titleView?.text = ResourceUtils.getString(R.string.capture_bgm_download_success)
            downloaded = true
            progressBar?.updateProgress(100, true)
            listener?.onSuccess(taskId, path)
            dismiss()
        }
    }

    /**
     * errorMsg is not shown; failure and timeout give the same generic toast and then close the
     * dialog.
     */
    override fun onFailure(taskId: Long, errorMsg: String) {
        activity?.runOnUiThread {
            showToast(ResourceUtils.getString(R.string.capture_download_failed))
            dismiss()
        }
    }

    override fun onProgress(taskId: Long, currentProgress: Float) {
        activity?.runOnUiThread {
            // currentProgress is scaled as a fraction and truncated, so 0.425 becomes 42.
            progressBar?.updateProgress((currentProgress * 100).toInt(), true)
        }
    }

    override fun onTimeout(dowmloadTaskId: Long) {
        activity?.runOnUiThread {
            showToast(ResourceUtils.getString(R.string.capture_download_failed))
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        props = arguments?.getParcelable("props_bean")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        props?.let { it ->
            PropsManager.prepareProps(it, this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window setup happens here, before the inflated view becomes the window's content,
        // because a window feature must be requested before content is added.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.attributes?.windowAnimations = android.R.style.Animation_Dialog
        return inflater.inflate(R.layout.capture_dialog_download_bgm_file, container, false).apply {
            titleView = findViewById(R.id.tv_title_dialog_download_share_file)
            progressBar = findViewById(R.id.rpb_progress_dialog_download_share_file)

            progressBar?.setRoundProgressBarListener(object : RoundProgressBar.ProgressListener {
                override fun onProgressFinished() {
                }

                override fun onProgressChanged(progress: Int, max: Int) {
                }
            })

        }
    }

    override fun dismiss() {
        // Allowing state loss stops a dismiss from throwing when a download callback fires after
        // the host has saved its state.
        super.dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // With no Props, 0 is passed as the id.
        PropsManager.cancelProps(props?.propsId ?: 0, this)
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        // The window is sized here, once the dialog exists: 150dp wide, as tall as its content,
        // and centered.
        dialog?.window?.apply {
            setBackgroundDrawable(ResourceUtils.getDrawable(R.color.black_10))
            val wlp = attributes
            wlp?.gravity = Gravity.CENTER
            wlp?.width = ResourceUtils.dp2px(150f)
            wlp?.height = WindowManager.LayoutParams.WRAP_CONTENT

            attributes = wlp
        }
        // Back cancels the dialog, and through onDismiss the download too, while taps outside it
        // do not.
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(false)

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
