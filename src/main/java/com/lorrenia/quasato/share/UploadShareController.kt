/*
 * Drives the upload-status part of a share screen for a recording that may still be uploading. On
 * construction it looks up the recording's UploadTask and shows either the finished state or the
 * current progress. If the task has not yet succeeded, it registers with UploadManager, whose
 * progress and state callbacks update the same views and forward success or failure to an
 * UploadShareListener. canShare and showShareDialog let the screen hold back video-platform shares
 * until the upload succeeds. release unregisters the controller and cancels the shrink animation
 * that onProgressFinished starts.
 */
package com.lorrenia.quasato.share

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.lorrenia.framework.App
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.setTopMargin
import com.lorrenia.quasato.R
import com.lorrenia.quasato.Recording
import com.lorrenia.quasato.general.view.RoundProgressBar
import com.lorrenia.quasato.publish.request.PublishTracker
import com.lorrenia.quasato.publish.upload.BackgroundService
import com.lorrenia.quasato.publish.upload.UploadManager
import com.lorrenia.quasato.publish.upload.UploadListener
import com.lorrenia.quasato.publish.upload.UploadState
import com.lorrenia.quasato.publish.upload.UploadTask
import com.lorrenia.quasato.share.model.ShareType
import com.lorrenia.quasato.share.ui.ShareItemModel
import com.lorrenia.quasato.share.ui.ShareRecordGridLayout

/**
 * 上传分享逻辑控制器
 * 该页面分享的是一个在上传队列中的录音 分享的资源不一定上传完成
 * 跟踪录音上传进度 处理上传相关逻辑
 */
class UploadShareController(mTvUploadVideo: TextView, mTvUploadTip: TextView, mTvUploadSuccessBtn: TextView, mPbUploadVideo: RoundProgressBar, recordGridLayout: ShareRecordGridLayout?, mMyRecordings: Recording, page: String) : RoundProgressBar.ProgressListener, UploadListener {

    private val uploadVideoText: TextView = mTvUploadVideo
    private val uploadTipText: TextView = mTvUploadTip
    private val uploadSuccessBtn: TextView = mTvUploadSuccessBtn
    private val progressBar: RoundProgressBar = mPbUploadVideo
    /**
     * Nullable so release can drop it; every later use goes through a safe call and is skipped
     * after release.
     */
    private var recordGridLayout: ShareRecordGridLayout? = recordGridLayout
    /**
     * Its id is used both to look up the task and to filter callbacks; when it is null, id 0 is
     * used for the lookup.
     */
    private val myRecordings: Recording? = mMyRecordings
    //  当前录音的UploadTask
    private var uploadTask: UploadTask? = null
    //  上传分享的监听器
    private var uploadShareListener: UploadShareListener? = null
    //  如果保持上传继续 那么在显示分享视图 则要把UploadTask 锁定
    var keepUploading = false
        set(value) {
            // Plain assignment; the flag is read only by showShareDialog.
            field = value
        }

    /**
     * A new set is built on each onProgressFinished and kept so that the next run or release can
     * cancel it.
     */
    private var animatorSet: AnimatorSet? = null

    //页面来源
    private var pageName = ""

    init {
        // The progress-bar listener is attached before updateUploadState, so any callback raised
        // by its first updateProgress already reaches this controller.
        pageName = page
        progressBar.setRoundProgressBarListener(this)
        //  初始化检测上传状态
        updateUploadState()
    }

    /**
     * 检测当前上传状态
     */
    private fun updateUploadState() {
        uploadVideoText.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        // The task is fetched again on each call; a missing task leaves uploadTask null, which
        // takes the else branch with progress 0.
        uploadTask = UploadManager.getInstance().getTask(myRecordings?.getId() ?: 0)
        //  上传成功
        if (uploadTask?.state?.isSuccess() == true) {
            progressBar.updateProgress(100, false)
            progressBar.visibility = View.GONE
            uploadVideoText.text = ResourceUtils.getString(R.string.album_upload_success)
            uploadVideoText.setTextColor(ResourceUtils.getColor(R.color.st_pink))
            uploadSuccessBtn.visibility = View.VISIBLE
            uploadTipText.visibility = View.GONE
            recordGridLayout?.setVideoUnableShare(false)
        } else {
            uploadVideoText.text = ResourceUtils.getString(R.string.activity_failed_uploading_2)
            uploadVideoText.setTextColor(ResourceUtils.getColor(R.color.white))
            uploadSuccessBtn.visibility = View.GONE
            uploadTipText.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            progressBar.updateProgress(uploadTask?.progress ?: 0, false)
            // Registration happens only in this branch, so a task that had already succeeded at
            // construction gets no further callbacks.
            UploadManager.getInstance().addListener(this)
            // Video shares stay blocked until onStateChanged reports success.
            recordGridLayout?.setVideoUnableShare(true)
        }

    }

    /**
     * Required by ProgressListener; per-tick changes of the bar need no handling.
     */
    override fun onProgressChanged(progress: Int, max: Int) {
    }

    override fun onProgress(taskId: Long, progress: Int) {
        // Ignores other tasks' ids and repeats of the value already drawn, so an unchanged
        // progress does not reset the text.
        if (myRecordings?.getId() == taskId && progressBar.getProgress() != progress) {
            //  保证roundProgress显示依然是正在上传 不会跑到finish里
            progressBar.updateProgress(if (progress >= 100) 99 else progress, false)
            uploadVideoText.text = ResourceUtils.getString(R.string.activity_failed_uploading_2)
        }
    }

    override fun onStateChanged(taskId: Long, uploadState: UploadState?) {
        // A null state or another task's id is ignored.
        if (uploadState != null && myRecordings?.getId() == taskId) {
            if (uploadState.isSuccess()) {
                progressBar.updateProgress(100, false)
                uploadVideoText.text = ResourceUtils.getString(R.string.album_upload_success)
                uploadVideoText.setTextColor(ResourceUtils.getColor(R.color.st_pink))
                uploadSuccessBtn.visibility = View.VISIBLE
                uploadTipText.visibility = View.GONE
                recordGridLayout?.setVideoUnableShare(false)
                uploadShareListener?.onUploadFinished(taskId, uploadState)
            } else if (uploadState.isSaveFailed() || uploadState.isPublishFailed()) {
                progressBar.updateProgress(0, false)
                uploadVideoText.text = ResourceUtils.getString(R.string.activity_failed_title)
                uploadShareListener?.onRetry()
            }
        }
    }

    fun setUploadShareListener(uploadShareListener: UploadShareListener) {
        this.uploadShareListener = uploadShareListener
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. The negative button only logs and
     * closes. The positive button restarts publishing of the current task and restores the
     * uploading text, or just closes when no task was found.
     */
    fun showRetryDialog(activity: Activity) {
        MaterialDialog.Builder(activity)
                .apply {
                    content(ResourceUtils.getString(R.string.activity_failed_title_dot))
                    negativeText(ResourceUtils.getString(R.string.recording_preview_feedback_button2))
                    positiveText(ResourceUtils.getString(R.string.retry))
                    negativeColor(ResourceUtils.getColor(R.color.follow_bt_pink))
                    positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink))
                    cancelable(false)
                    onNegative(MaterialDialog.SingleButtonCallback { dialog, _ ->
                        EventLogger.getInstance().logClick(pageName, "keep_waiting", StateManager.getInstance().getSource(), null)
                        dialog.dismiss()
                    })
                    onPositive(MaterialDialog.SingleButtonCallback { dialog, _ ->
                        uploadTask?.let {
                            PublishTracker.logEvent(pageName, "retry", StateManager.getInstance().getSource(), "task_id", it.id)
                            BackgroundService.startPublish(App.INSTANCE, it.id)
                            uploadVideoText.text = ResourceUtils.getString(R.string.activity_failed_uploading_2)
                        }
                        dialog.dismiss()
                    })
                }
                .build()
                .show()

    }

    /**
     * 显示上传未完成时的分享提示Dialog
     */
    fun showShareDialog(model: ShareItemModel, activity: Activity) {
        // The lock is set when the dialog opens, not on a button press, and only if keepUploading
        // was set beforehand.
        if (keepUploading) {
            uploadTask?.locked = true
        }
        val materialDialog = MaterialDialog.Builder(activity)
                .apply {
                    // Both title and content are filled with the share type's display name.
                    val title = ResourceUtils.formatString(R.string.share_title_tip, model.shareTypeName)
                    val content = ResourceUtils.formatString(R.string.share_content_tip, model.shareTypeName)
                    this.title(title)
                    this.content(content)
                    negativeText(ResourceUtils.getString(R.string.keep_waiting))
                    positiveText(ResourceUtils.getString(R.string.share_later))
                    negativeColor(ResourceUtils.getColor(R.color.follow_bt_pink))
                    positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink))
                    onNegative(MaterialDialog.SingleButtonCallback { dialog, which ->
                        EventLogger.getInstance().logClick(pageName, "keep_waiting", StateManager.getInstance().getSource(), null)
                        dialog.dismiss()
                    })
                    onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                        EventLogger.getInstance().logClick(pageName, "share_later", StateManager.getInstance().getSource(), null)
                        dialog.dismiss()
                        // Choosing to share later closes the whole screen after the dialog is
                        // dismissed.
                        activity.finish()
                    })
                }.build()
        materialDialog.show()
    }

    /**
     * 判断每个Item是否能够被分享
     */
    fun canShare(model: ShareItemModel): Boolean {
        // Only the YouTube, Facebook video and Instagram types depend on upload state, and each
        // check fetches the task again.
        if (model.typeId == ShareType.TYPE_YOUTUBE.getTypeId()
                || model.typeId == ShareType.TYPE_FACEBOOK_VIDEO.getTypeId()
                || model.typeId == ShareType.TYPE_INSTAGRAM.getTypeId()) {
            // A missing task or null state yields true; for example, an existing task that is
            // still uploading gives false.
            return UploadManager.getInstance().getTask(myRecordings?.getId() ?: 0)?.state?.isSuccess() ?: true
        }
        return true
    }

    /**
     * Call this when the screen goes away. It stops UploadManager callbacks, cancels the animation
     * and drops the listener and grid, so later events touch neither.
     */
    fun release() {
        UploadManager.getInstance().removeListener(this)
        animatorSet?.cancel()
        uploadShareListener = null
        recordGridLayout = null
    }


    /**
     * Any earlier run is cancelled first, so two shrink animations never run together.
     */
    override fun onProgressFinished() {
        animatorSet?.cancel()
        animatorSet = AnimatorSet()
        val scalex = ObjectAnimator.ofFloat(progressBar, "scaleX", 1f, 0f)
        val scaleY = ObjectAnimator.ofFloat(progressBar, "scaleY", 1f, 0f)
        // The bar scales from 1 to 0 on both axes over 2000 ms, slowing toward the end.
        animatorSet?.duration = 2000
        animatorSet?.interpolator = DecelerateInterpolator()
        animatorSet?.play(scalex)?.with(scaleY)
        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Hides the shrunken bar and removes the upload text's top margin.
                progressBar.visibility = View.GONE
                uploadVideoText.setTopMargin(0)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
        animatorSet?.start()
    }

    /**
     * Both callbacks are made from onStateChanged after the views are updated: onUploadFinished on
     * success, onRetry on a save or publish failure.
     */
    interface UploadShareListener {
        // 上传结束
        fun onUploadFinished(taskId: Long, uploadState: UploadState?)
        // 上传失败
        fun onRetry()
    }

}
