/*
 * A progress dialog fragment that prepares share files through its presenter and then reports the
 * result to a callback. Builder.create puts the ids and URLs into the arguments and keeps the
 * callback and logging data in fields. onCreate finishes at once when the presenter says the
 * content is already shareable. Otherwise onViewCreated requests storage permission and starts
 * presenter.shareContent, after which the presenter drives showProgress, showSuccess or showError.
 * The result is reported only after the progress bar finishes, and every dismissal refreshes the
 * presenter.
 */
package com.lorrenia.quasato.share.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lorrenia.framework.base.SMBaseActivity
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.view.RoundProgressBar
import com.lorrenia.quasato.share.SharePresenter
import com.lorrenia.quasato.share.ShareView
import com.lorrenia.quasato.share.friend2.ShareDownloadPresenter
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import java.util.ArrayList

/**
 * 分享下载视频界面
 *
 */
class ShareDownloadDialog : MvpFragment<SharePresenter, ShareView>(), ShareView {

    private var tvTitle: TextView? = null
    private var progressBar: RoundProgressBar? = null
    private var cancelView: TextView? = null
    private var userName: String? = null
    private var businessId: String? = null
    private var downloadUrls: ArrayList<String>? = null
    /**
     * Stays null when there are no arguments, and null is treated as true, so the cancel button
     * shows.
     */
    private var needCancel: Boolean? = null
    private var trendLog: TweetTrendLogBean? = null
    private var logMap: Map<String, Any?>? = null
    private var extraId: String? = null
    private var callback: DownloadCallback? = null

    /**
     * Set by the shareable shortcut in onCreate or by showSuccess. It controls whether
     * notifyResult calls onSuccess and whether onViewCreated skips the permission request.
     */
    private var downloadCompleted: Boolean = false

    fun setDownloadCallback(callback: DownloadCallback?) {
        this.callback = callback
    }

    override fun createPresenter(): SharePresenter {
        return ShareDownloadPresenter()
    }

    /**
     * onSuccess receives the presenter's share targets for the same id and URLs. onError receives
     * a localized download-failed message.
     */
    interface DownloadCallback {
        fun onSuccess(urls: List<String>)

        fun onError(message: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys must match the ones written in create.
        arguments?.let {
            businessId = it.getString("extra_business_id")
            userName = it.getString("extra_user_name")
            downloadUrls = it.getStringArrayList("extra_download_urls")
            needCancel = it.getBoolean("extra_need_cancel")
        }

        // Content that is already shareable completes here and dismisses; no permission
        // request or download follows.
        if (presenter.isShareable(businessId ?: "", downloadUrls ?: arrayListOf())) {
            // The flag is set first so that notifyResult reports success rather than only
            // dismissing.
            downloadCompleted = true
            notifyResult()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This requires the fragment to be shown as a dialog. The no-title feature is requested
        // before the content view is returned.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window?.attributes?.windowAnimations = android.R.style.Animation_Dialog
        val view = inflater.inflate(R.layout.dialog_download_share_file, container, false).apply {
            tvTitle = findViewById(R.id.tv_title_dialog_download_share_file)
            progressBar = findViewById(R.id.rpb_progress_dialog_download_share_file)
            cancelView = findViewById(R.id.tv_cancel_dialog_download_share_file)
            // The cancel button is hidden only when needCancel is explicitly false.
            cancelView?.visibility = if (needCancel ?: true) View.VISIBLE else View.GONE
            cancelView?.setOnClickListener {
                logCancelEvent()
                dismissDialog()
            }
            // Success is reported when the bar reaches its end, not directly in showSuccess, so
            // the callback fires after the final progress update.
            progressBar?.setRoundProgressBarListener(object : RoundProgressBar.ProgressListener {
                override fun onProgressFinished() = notifyResult()
                override fun onProgressChanged(progress: Int, max: Int) {}
            })
        }
        return view
    }


    override fun onStart() {
        super.onStart()
        val win = dialog!!.window
        win?.setBackgroundDrawable(ResourceUtils.getDrawable(R.color.black_10))
        // The window is centered, 150dp wide and wraps its height. Back cancels it, but a touch
        // outside does not.
        val param = win!!.attributes
        param?.gravity = Gravity.CENTER
        param?.width = ResourceUtils.dpToPx(150f)
        param?.height = WindowManager.LayoutParams.WRAP_CONTENT
        win.attributes = param

        dialog!!.setCancelable(true)
        dialog!!.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Content that is already complete skips the permission request and the download.
        if (downloadCompleted) return
        activity?.run {
            // If permission is denied, showError runs, which reports onError and dismisses without
            // downloading.
            addDisposable(RxPermissions(this).request("android.permission.WRITE_EXTERNAL_STORAGE")
                    .subscribe { granted ->
                        if (granted)
                            presenter.shareContent(businessId ?: "", userName ?: "", downloadUrls ?: arrayListOf())
                        else showError()
                    })
        }
    }

    override fun showSuccess() {
        tvTitle?.text = ResourceUtils.getString(R.string.success)
        // The flag must be set before updating the bar to 100, because the finish listener calls
        // notifyResult, which checks it.
        downloadCompleted = true
        progressBar?.updateProgress(100, true)
    }

    override fun showError() {
        callback?.onError(ResourceUtils.getString(R.string.download_failed_and_later))
        dismissDialog()
    }

    override fun showProgress(progress: Int) {
        progressBar?.updateProgress(progress, true)
    }

    private fun notifyResult() {
        // When the flag is false, this only dismisses and gives no callback.
        if (downloadCompleted) {
            callback?.onSuccess(presenter.getShareTargets(businessId ?: "", downloadUrls ?: arrayListOf()))
        }
        dismissDialog()
    }

    private fun logCancelEvent() {
        // Assumes the host activity is an SMBaseActivity, from which it takes the page and source
        // names.
        EventLogger.getInstance().logClick((activity as SMBaseActivity).pageName, "cancel", (activity as SMBaseActivity).sourceName, logMap)
    }

    fun dismissDialog() {
        // Allows dismissal even after the host's state has been saved, such as from an async
        // download result.
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs on every dismissal path: success, error, cancel or back.
        presenter.refresh()
        super.onDismiss(dialog)
    }

    companion object Builder {

        fun create(businessId: String?, userName: String?, urls: List<String>, callback: DownloadCallback?, needCancel: Boolean, bean: TweetTrendLogBean?, map: Map<String, Any?>?, extraId: String?): ShareDownloadDialog? {

            // Example: create("b1", null, emptyList(), ...) returns null, so callers must handle
            // the case where no dialog is produced.
            if (businessId.isNullOrEmpty() || urls.isNullOrEmpty()) return null

            return ShareDownloadDialog().apply {
                trendLog = bean
                logMap = map
                this.extraId = extraId
                setDownloadCallback(callback)
                arguments = Bundle().apply {
                    putString("extra_business_id", businessId)
                    putString("extra_user_name", userName)
                    putStringArrayList("extra_download_urls", ArrayList(urls))
                    putBoolean("extra_need_cancel", needCancel)
                }
            }
        }

    }
}
