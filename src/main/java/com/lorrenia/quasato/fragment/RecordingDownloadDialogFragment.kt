/*
 * Shows a full-screen progress dialog that saves or shares a recording, then reports how it ended.
 * The blurred background is set and storage permission requested once the view exists. A granted
 * permission passes the url to a presenter: RecordingSharePresenter for type 2,
 * VideoDownloadPresenter otherwise. The presenter answers through the SettingsView overrides,
 * which move the progress bar, finish, fail or offer a retry dialog. Every exit dismisses the
 * dialog and calls one method of the optional Callback.
 */
package com.lorrenia.quasato.fragment

import android.Manifest
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import butterknife.BindView
import butterknife.ButterKnife
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ImageUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.view.RoundProgressBar
import com.lorrenia.quasato.presenter.RecordingSharePresenter
import com.lorrenia.quasato.presenter.VideoDownloadPresenter
import com.lorrenia.quasato.settings.SettingsPresenter
import com.lorrenia.quasato.settings.SettingsView
import com.lorrenia.quasato.share.ShareParams2
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers

class RecordingDownloadDialogFragment : MvpFragment<SettingsPresenter, SettingsView>(), SettingsView {

    /**
     * These inputs are plain fields that only newInstance assigns. The song metadata for sharing
     * comes from the arguments bundle instead.
     */
    private var filePath: String? = null
    private var url: String? = null
    private var coverImage: String? = null
    private var avatar: String? = null
    private var type: Int = 0
    private var saveToAlbum = true
    private var isLocal = false

    /**
     * Optional listener. Every notification uses a safe call, so a null callback just skips the
     * event.
     */
    private var callback: Callback? = null

    @BindView(R.id.container)
    internal lateinit var mContainer: RelativeLayout
    @BindView(R.id.progressbar)
    internal lateinit var mProgressbar: RoundProgressBar
    @BindView(R.id.tv_title)
    internal lateinit var mTvTitle: TextView
    @BindView(R.id.tv_content)
    internal lateinit var mTvContent: TextView
    @BindView(R.id.tv_cancel)
    internal lateinit var mTvCancel: TextView

    override fun createPresenter(): SettingsPresenter {
        return buildPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A translucent full-screen theme with no title bar lets the blurred screenshot cover the
        // whole screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frg_share_video, container, false)
        ButterKnife.bind(this, view)
        setupCancelClick()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bitmap = blurredBackground
        if (bitmap != null) {
            mContainer.background = BitmapDrawable(resources, bitmap)
        }
        // The download starts only from the result of this request.
        requestStoragePermission()
    }

    override fun onDestroyView() {
        (presenter as SettingsPresenter).refreshSettings()
        super.onDestroyView()
    }

    private fun setupCancelClick() {
        mTvCancel.setOnClickListener {
            dismissSafely()
            callback?.onCancel()
        }
    }

    /**
     * Null when StateManager has no current activity. Otherwise it is a screenshot of that
     * activity passed through ImageUtils.blurBitmap, so the dialog sits over a blurred copy of the
     * screen.
     */
    private val blurredBackground: Bitmap?
        get() = StateManager.getInstance().currentActivity?.let { ImageUtils.shotActivityBitmap(it) }?.let { ImageUtils.blurBitmap(context, it, 30, 2) }

    // Type 2 shares the recording; any other type downloads the video.
    fun buildPresenter(): SettingsPresenter =
            if (type == 2) {
                // With no bundle, every arguments value here is null. With a bundle lacking the
                // duration key, getInt yields 0.
                RecordingSharePresenter(
                        context,
                        filePath,
                        coverImage,
                        avatar,
                        arguments?.getString(ShareParams2.songNameKey),
                        arguments?.getString(ShareParams2.stageNameKey),
                        arguments?.getInt(ShareParams2.durationKey),
                        arguments?.getString(ShareParams2.sidKey),
                        isLocal
                )
            } else {
                // For example, type 1 gives VideoDownloadPresenter(1, filePath, saveToAlbum), with
                // saveToAlbum true unless newInstance said otherwise.
                VideoDownloadPresenter(type, filePath, saveToAlbum)
            }

    private fun requestStoragePermission() {
        // Nothing is requested when the activity isn't alive, and the same check comes before
        // activity!!. The subscription goes through addDisposable.
        if (ActivityHelper.checker.isActivityAlive(activity)) {
            addDisposable(RxPermissions(activity!!).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { aBoolean ->
                        if (aBoolean) {
                            startDownload()
                        } else {
                            dismissSafely()
                            callback?.onCancel()
                        }
                    })
        }
    }

    private fun startDownload() {
        // A null or empty url ends the flow as an error without reaching the presenter.
        if (TextUtils.isEmpty(url)) {
            dismissSafely()
            callback?.onError()
        } else {
            (presenter as SettingsPresenter).updateSetting(url!!)
        }
    }

    override fun showErrorCode(progress: Int) {
        // The presenter's progress value drives the round bar. The retry button passes 0 here to
        // reset it.
        mProgressbar.updateProgress(progress, true)
    }

    override fun showLoading() {
        // Success is shown by filling the bar to 100. The listener's finish hook sends onFinish
        // and only then dismisses.
        mProgressbar.setRoundProgressBarListener(object : RoundProgressBar.ProgressListener {
            override fun onProgressChanged(progress: Int, max: Int) {
            }

            override fun onProgressFinished() {
                callback?.onFinish()
                dismissSafely()
            }
        })
        mProgressbar.updateProgress(100, true)
    }

    override fun showMessage(msg: String) {
        // Without a host there is nowhere to show UI, so the message is dropped.
        if (!isAdded) {
            return
        }

        val activity = activity
        if (activity == null) {
            ToastUtils.showToast(msg)
            return
        }

        // The dialog is built on the main thread. setCancelable(false) forces a choice between
        // retry and cancel, and retry reruns startDownload with the same url.
        AndroidSchedulers.mainThread().scheduleDirect(Runnable {
            val context = context
            if (context != null) {
                val builder = AlertDialog.Builder(context)
                        .setMessage(msg)
                        .setPositiveButton(R.string.retry) { _, _ ->
                            showErrorCode(0)
                            startDownload()
                        }
                        .setNegativeButton(R.string.cancle) { _, _ ->
                            dismissSafely()
                            callback?.onCancel()
                        }
                        .setCancelable(false)

                // The dialog is shown only if the context is still alive when the runnable runs.
                if (ActivityHelper.checker.isContextAlive(context)) {
                    builder
                            .create().show()
                }
            }
        })
    }

    override fun hideLoading() {
        // Ending the loading this way is reported as an error, after dismissal.
        dismissSafely()
        callback?.onError()
    }

    /**
     * Outcomes reported to the host. Each one is sent together with a dismissal.
     */
    interface Callback {
        fun onFinish()

        fun onError()

        fun onCancel()
    }

    companion object Factory {

        /**
         * The bundle becomes the arguments and may be null, so buildPresenter passes null metadata
         * in that case.
         */
        fun newInstance(filePath: String,
                        url: String,
                        saveAlbum: Boolean,
                        type: Int,
                        coverImage: String,
                        avatar: String,
                        bundle: Bundle?,
                        isLocal: Boolean?,
                        callback: Callback): RecordingDownloadDialogFragment {
            val fragment = RecordingDownloadDialogFragment()
            fragment.filePath = filePath
            fragment.url = url
            fragment.callback = callback
            fragment.saveToAlbum = saveAlbum
            fragment.type = type
            fragment.coverImage = coverImage
            fragment.avatar = avatar
            fragment.arguments = bundle
            // A null isLocal falls back to false.
            fragment.isLocal = isLocal ?: false
            return fragment
        }
    }
}
