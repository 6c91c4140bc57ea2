/*
 * Mirrors upload progress and state changes from UploadManager as one Android notification per
 * recording, keyed by the holder's recordingIdHash. After register(), the upload callbacks find or
 * create an UploadNotificationHolder in the shared notifications list, change its fields, and
 * repost it through postNotification. Success and failure are shown one second later on the main
 * looper. RxBus UploadNotificationEvent codes mark the stages: 1 when a notification is built, 2
 * when it reaches success or failure, and 3 when it is removed. removeNotification and
 * onRetryClick are reached from the dismiss and retry broadcasts built at the bottom of the file.
 */
package com.lorrenia.quasato.publish.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RemoteViews
import androidx.collection.ArrayMap
import androidx.core.app.NotificationCompat
import com.tencent.bugly.crashreport.CrashReport
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showLongToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.manager.RecordingManager
import com.lorrenia.quasato.publish.event.UploadEvents
import com.lorrenia.quasato.publish.upload.BackgroundService
import com.lorrenia.quasato.publish.upload.UploadListener
import com.lorrenia.quasato.publish.upload.UploadManager
import com.lorrenia.quasato.publish.upload.UploadState

/**
 * 上传的通知管理器
 */
object UploadNotificationManager : UploadListener {
    /**
     * Every upload notification uses this group key, and none is flagged as the group summary.
     */
    private const val TAG_GROUP = "key_push_notification_group"

    /**
     * Holders are kept in creation order and searched linearly. Only removeNotification takes
     * entries out.
     */
    private val notifications = mutableListOf<UploadNotificationHolder>()
    private val notificationManagerLazy = lazy { App.INSTANCE.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
    /**
     * Holds, per recording, the wall-clock time of the last progress update that was posted.
     * onProgress uses it as a throttle.
     */
    private val lastProgressTimes = ArrayMap<Long, Long>()

    /**
     * 注册
     */
    fun register() {
        // Until this runs, no upload callbacks reach this object, so no notifications appear.
        UploadManager.getInstance().addListener(this)
    }

    /**
     * 取消所有通知
     */
    fun cancelAll() {
        // Only the system notifications are cancelled. Holders stay in the list, so repostAll can
        // show them again.
        for (holder in notifications) {
            getNotificationManager().cancel(holder.recordingIdHash)
        }
    }

    override fun onProgress(recordingId: Long, progress: Int) {
        Logger.log("recording: $recordingId, progress: $progress")
        // A missing entry counts as 0, so the first update always passes. For example, after a
        // post at 5000 ms, an update at 5600 is dropped and one at 6000 is posted. Progress 100
        // always passes, so the final value is never throttled away.
        val lastProgressTime = lastProgressTimes[recordingId] ?: 0L
        val now = System.currentTimeMillis()
        if (now - lastProgressTime >= 1000 || progress == 100) {
            lastProgressTimes[recordingId] = now
            updateProgress(recordingId, progress)
        }
    }

    override fun onStateChanged(recordingId: Long, state: UploadState) {
        Logger.log("recording: $recordingId, state: $state")
        when (state) {
            // States not listed fall into the empty else branch and are ignored.
            UploadState.STATE_INIT -> showNotification(recordingId)
            UploadState.STATE_SAVING -> showUploadingStatus(recordingId, ResourceUtils.getString(R.string.upload_notification_saving))
            UploadState.STATE_PUBLISHING -> showUploadingStatus(recordingId, ResourceUtils.getString(R.string.upload_notification_uploading))
            UploadState.STATE_PUBLISH_SUCCESS -> scheduleSuccess(recordingId)
            UploadState.STATE_SAVE_FAILED -> scheduleFailure(recordingId, ResourceUtils.getString(R.string.upload_notification_saving_fail))
            UploadState.STATE_PUBLISH_FAILED -> scheduleFailure(recordingId, ResourceUtils.getString(R.string.upload_notification_uploading_fail))
            else -> {
            }
        }
    }

    private fun findByRecordId(recordingId: Long): UploadNotificationHolder? {
        return notifications.find { it.recordingId == recordingId }
    }

    fun findByNotificationId(notificationId: Int): UploadNotificationHolder? {
        return notifications.find { it.recordingIdHash == notificationId }
    }

    /**
     * Returns null when RecordingManager has no such recording. The holder is added to the list
     * before showNotification runs, so the nested lookup inside showNotification finds it instead
     * of creating another one.
     */
    private fun getOrCreateByRecordId(recordingId: Long): UploadNotificationHolder? {
        val recordingManager = RecordingManager.getInstance()
        val recording = recordingManager.findRecording(recordingId)
        if (recording != null) {
            var holder = findByRecordId(recordingId)
            if (holder == null) {
                holder = UploadNotificationHolder(recording.id).apply {
                    setCoverUrl(recording.coverUrl)
                    title = recording.title
                }
                notifications.add(holder)
                showNotification(recordingId)
            }
            return holder
        }
        return null
    }

    /**
     * Returns the first holder still in an in-flight state. Holders that ended in success or
     * failure are skipped.
     */
    fun findActiveNotification(): UploadNotificationHolder? {
        return notifications.find {
            it.state == UploadState.STATE_PUBLISHING || it.state == UploadState.STATE_INIT || it.state == UploadState.STATE_SAVING
        }
    }

    /**
     * Builds a fresh Notification and replaces the holder's RemoteViews each time it is called.
     * The collapsed view hides vg_top, while the expanded view keeps it.
     */
    private fun showNotification(recordingId: Long) {
        val holder = getOrCreateByRecordId(recordingId) ?: return
        val builder = NotificationCompat.Builder(App.INSTANCE, "1")
        val bigViews = RemoteViews(App.INSTANCE.packageName, R.layout.notification_uploader)
        val views = RemoteViews(App.INSTANCE.packageName, R.layout.notification_uploader)
        views.setViewVisibility(R.id.vg_top, View.GONE)
        builder.setSmallIcon(R.drawable.ic_notification)
        builder.setCustomContentView(views)
        builder.setCustomBigContentView(bigViews)
        builder.setOngoing(false)
        // The dismiss and content intents carry the hash so the receiver can map the action back
        // to a holder.
        builder.setDeleteIntent(createDismissIntent(holder.recordingIdHash))
        builder.setAutoCancel(true)
        builder.setContentIntent(createContentIntent(holder.recordingIdHash))
        builder.setGroup(TAG_GROUP)
        builder.setGroupSummary(false)
        holder.smallViews = views
        holder.bigViews = bigViews
        holder.notification = builder.build()
        // refreshContent runs before posting, so the first post already shows the holder's current
        // fields.
        holder.refreshContent()
        postNotification(holder)
        RxBus.getInstance().post(UploadNotificationEvent(holder.recordingIdHash, 1))
    }

    private fun showUploadingStatus(recordingId: Long, text: String) {
        val holder = getOrCreateByRecordId(recordingId) ?: return
        holder.status = text
        // Saving and publishing both store STATE_PUBLISHING. Only the status text tells them
        // apart.
        holder.state = UploadState.STATE_PUBLISHING
        postNotification(holder)
    }

    fun postNotification(holder: UploadNotificationHolder) {
        // Does nothing until showNotification has built a notification for this holder. Errors
        // from notify are reported to Bugly instead of propagating.
        val notification = holder.notification ?: return
        try {
            getNotificationManager().notify(holder.recordingIdHash, notification)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }

    fun repostAll() {
        for (holder in notifications) {
            try {
                // Each notify is wrapped separately, so one failing holder does not stop the
                // others from being reposted.
                getNotificationManager().notify(holder.recordingIdHash, holder.notification)
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
            }
        }
    }

    private fun updateProgress(recordingId: Long, progress: Int) {
        // Progress only updates an existing holder and never creates one.
        val holder = findByRecordId(recordingId) ?: return
        holder.progress = progress
        postNotification(holder)
    }

    /**
     * 流程走到完成，1s后显示完成状态
     */
    private fun scheduleSuccess(localId: Long) {
        // The callback always runs on the main thread. If the holder is removed before it fires,
        // the task finds nothing and returns.
        Handler(Looper.getMainLooper()).postDelayed(
                { showSuccessTask(localId) },
                1 * 1000L)
    }

    private fun showSuccessTask(localId: Long) {
        val holder = findByRecordId(localId) ?: return
        // The title moves into the status line and is then cleared.
        holder.status = holder.title
        holder.title = ""

        val recording = RecordingManager.getInstance().findRecording(localId)
        // If the recording is missing, id 0 is used for the task lookup.
        val task = UploadManager.getInstance().getTask(recording?.id ?: 0)

        // The share variant appears only when the recording is public, its task is finished, and
        // shareUrl is non-empty. Every other combination shows the plain success view.
        if (recording != null && recording.isPublic == true) {
            if (task?.isFinished == true) {
                val shareUrl = recording.shareUrl
                if (shareUrl.isNullOrEmpty()) {
                    holder.showSuccess()
                } else {
                    holder.showShareSuccess(shareUrl ?: "")
                }
            } else {
                holder.showSuccess()
            }
        } else {
            holder.showSuccess()
        }
        holder.state = UploadState.STATE_PUBLISH_SUCCESS
        postNotification(holder)
        // Code 2 is shared with failure and marks a terminal state.
        RxBus.getInstance().post(UploadNotificationEvent(holder.recordingIdHash, 2))
    }

    /**
     * 保存失败或者发布失败，1s后显示失败状态
     */
    private fun scheduleFailure(localId: Long, text: String) {
        Handler(Looper.getMainLooper()).postDelayed(
                { showFailureTask(localId, text) },
                1 * 1000L)
    }

    private fun showFailureTask(localId: Long, text: String) {
        // Unlike success, this uses getOrCreateByRecordId, so a failure can create a holder if the
        // recording still exists.
        val holder = getOrCreateByRecordId(localId) ?: return
        holder.showRetry(createRetryIntent(holder.recordingIdHash))
        holder.status = text
        // Both save and publish failures are stored as STATE_PUBLISH_FAILED, whatever text is
        // shown.
        holder.state = UploadState.STATE_PUBLISH_FAILED
        postNotification(holder)
        RxBus.getInstance().post(UploadNotificationEvent(holder.recordingIdHash, 2))
    }

    /**
     * Drops the holder from the list but does not cancel the system notification. Event 3 is
     * posted even when no holder matched.
     */
    fun removeNotification(notificationId: Int) {
        Logger.log("remove notification $notificationId")
        val holder = findByNotificationId(notificationId)
        if (holder != null) {
            notifications.remove(holder)
        }
        RxBus.getInstance().post(UploadNotificationEvent(notificationId, 3))
    }

    fun onRetryClick(notificationId: Int) {
        Logger.log("click retry")
        val holder = findByNotificationId(notificationId) ?: return
        // With no network, only a toast appears, and the holder and its notification stay as they
        // were.
        if (!NetworkUtils.isNetworkAvailable(App.INSTANCE)) {
            showLongToastResId(R.string.network_error_tips)
            return
        }
        // The notification is switched back to the in-progress look before publishing restarts.
        holder.showInProgress()
        postNotification(holder)
        BackgroundService.startPublish(App.INSTANCE, holder.recordingId)
        RxBus.getInstance().post(UploadEvents.RetryEvent())
    }

    private fun createDismissIntent(notificationId: Int): PendingIntent {
        val dismissIntent = Intent(App.INSTANCE, UploadNotificationReceiver::class.java)
        dismissIntent.putExtra("key_notification_id", notificationId)
        dismissIntent.action = "action_dismiss"

        // Using the notification id as the request code keeps each recording's PendingIntent
        // distinct, since PendingIntent matching ignores extras.
        return PendingIntent.getBroadcast(App.INSTANCE.applicationContext, notificationId, dismissIntent, 0)
    }

    private fun createRetryIntent(notificationId: Int): PendingIntent {
        val retryIntent = Intent(App.INSTANCE, UploadNotificationReceiver::class.java)
        retryIntent.putExtra("key_notification_id", notificationId)
        retryIntent.action = "action_retry"

        // It shares the dismiss request code, but the different action makes it a separate
        // PendingIntent.
        return PendingIntent.getBroadcast(App.INSTANCE.applicationContext, notificationId, retryIntent, 0)
    }

    private fun createContentIntent(notificationId: Int): PendingIntent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinks.homeUrl))
        intent.setPackage(App.INSTANCE.packageName)
        // Request code 0 and an identical intent mean every notification shares one PendingIntent
        // that opens the home deep link inside this package.
        return PendingIntent.getActivity(App.INSTANCE, 0, intent, 0)
    }

    private fun getNotificationManager(): NotificationManager {
        // The system service is looked up once, on first use, and reused after that.
        return notificationManagerLazy.value
    }
}
