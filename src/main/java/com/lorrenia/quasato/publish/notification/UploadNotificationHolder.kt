/*
 * Keeps the state of one recording's upload notification and writes each change into both the
 * collapsed and the expanded RemoteViews. The views and the Notification are assigned from
 * outside. Until then the setters only store values, and refreshContent can later push the stored
 * progress and title into the views. The show methods switch which parts are visible and replace
 * the notification flags for each phase. setCoverUrl loads the cover asynchronously and asks
 * UploadNotificationManager to repost this holder once the bitmap arrives, since RemoteViews edits
 * appear only after a repost.
 */
package com.lorrenia.quasato.publish.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.parseUriOrNull
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.activity.SplashActivity
import com.lorrenia.quasato.common.hivelog.ChartIntentParser
import com.lorrenia.quasato.publish.upload.UploadState

/**
 * 通知栏的数据持有类
 *
 */
class UploadNotificationHolder constructor(
        val recordingId: Long
) {
    /**
     * 当前状态
     */
    var state: UploadState = UploadState.STATE_INIT
    /**
     * notification实例
     */
    var notification: Notification? = null
    /**
     * notification 折叠时显示的RemoteView
     */
    var smallViews: RemoteViews? = null
    /**
     * notification 扩展时显示的RemoteView
     */
    var bigViews: RemoteViews? = null

    /**
     * Percent of the upload, drawn on a bar whose max is 100 and as text; e.g. 42 fills 42/100 of
     * the bar and shows "42%". Values outside 0..100 are not clamped here.
     */
    var progress: Int = 0
        set(value) {
            field = value
            smallViews?.setProgressBar(R.id.progress, 100, value, false)
            smallViews?.setTextViewText(R.id.tv_progress, "$value%")
            bigViews?.setProgressBar(R.id.progress, 100, value, false)
            bigViews?.setTextViewText(R.id.tv_progress, "$value%")
        }

    var title: String? = null
        set(value) {
            field = value
            smallViews?.setTextViewText(R.id.tv_title, value)
            bigViews?.setTextViewText(R.id.tv_title, value)
        }

    /**
     * Long.hashCode xors the high and low 32 bits, so an id of 5 gives 5, and different recording
     * ids can share a hash.
     */
    val recordingIdHash: Int
        get() = recordingId.hashCode()

    var status: String? = null
        set(value) {
            field = value
            smallViews?.setTextViewText(R.id.tv_status, value)
            bigViews?.setTextViewText(R.id.tv_status, value)
        }

    /**
     * Last URL passed to setCoverUrl, compared there to skip reloading the same image.
     */
    private var coverUrl: String? = null

    /**
     * 刷新内容
     */
    fun refreshContent() {
        // Self-assignment reruns the setters, so stored progress and title reach views attached
        // after the values were set.
        progress = progress
        title = title
    }

    /**
     * 显示上传失败
     */
    fun showRetry(intent: PendingIntent) {
        smallViews?.setViewVisibility(R.id.progress, View.VISIBLE)
        bigViews?.setViewVisibility(R.id.progress, View.VISIBLE)
        bigViews?.setViewVisibility(R.id.vg_bottom, View.VISIBLE)
        bigViews?.setOnClickPendingIntent(R.id.tv_retry, intent)
        // Assignment replaces all flags, dropping the ongoing flag from showInProgress, so the
        // notification can be dismissed and cancels on tap.
        notification?.flags = Notification.FLAG_AUTO_CANCEL
    }

    /**
     * 显示进度
     */
    fun showInProgress() {
        smallViews?.setViewVisibility(R.id.progress, View.VISIBLE)
        bigViews?.setViewVisibility(R.id.progress, View.VISIBLE)
        bigViews?.setViewVisibility(R.id.vg_bottom, View.GONE)
        // The ongoing flag keeps the notification from being swiped away while the upload runs.
        notification?.flags = Notification.FLAG_ONGOING_EVENT
    }

    /**
     * 显示成功
     */
    fun showSuccess() {
        smallViews?.setViewVisibility(R.id.progress, View.GONE)
        bigViews?.setViewVisibility(R.id.progress, View.GONE)

        smallViews?.setViewVisibility(R.id.vg_bottom, View.GONE)

        smallViews?.setViewVisibility(R.id.tv_success, View.VISIBLE)
        bigViews?.setViewVisibility(R.id.tv_success, View.VISIBLE)

        notification?.flags = Notification.FLAG_AUTO_CANCEL
    }

    /**
     * 显示已经分享过的成功
     */
    fun showShareSuccess(recordingId: String) {
        smallViews?.setViewVisibility(R.id.progress, View.GONE)
        bigViews?.setViewVisibility(R.id.progress, View.GONE)

        smallViews?.setViewVisibility(R.id.vg_bottom, View.GONE)

        smallViews?.setViewVisibility(R.id.tv_success, View.VISIBLE)
        smallViews?.setTextViewText(R.id.tv_success, ResourceUtils.getString(R.string.publish_upload_share_tip))
        bigViews?.setViewVisibility(R.id.tv_success, View.VISIBLE)

        bigViews?.setTextViewText(R.id.tv_success, ResourceUtils.getString(R.string.publish_upload_share_tip))

        val intent = Intent(App.INSTANCE, SplashActivity::class.java).apply {
            // The new-task flag is needed because the activity is started from the application
            // context rather than from an activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            data = DeepLinks.BUILDER.getPlayRecordingOldUrl(recordingId, "", ChartIntentParser.getSource(this)).parseUriOrNull()
        }
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so
        // a tap opens the latest recording link; FLAG_ONE_SHOT lets it fire once.
        notification?.contentIntent = PendingIntent.getActivity(App.INSTANCE, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_CANCEL_CURRENT)
        notification?.flags = Notification.FLAG_AUTO_CANCEL
    }

    /**
     * 更新封面
     */
    fun setCoverUrl(url: String?) {

        // A null or empty URL shows the placeholder. A new URL shows the placeholder until loading
        // finishes. A repeat of the last URL does nothing. E.g. "a" loads, "a" again is skipped,
        // and null resets the stored URL so a later "a" loads again.
        if (TextUtils.isEmpty(url)) {
            smallViews?.setImageViewResource(R.id.iv_cover, R.drawable.song_place_holder)
            bigViews?.setImageViewResource(R.id.iv_cover, R.drawable.song_place_holder)
        } else if (url != coverUrl) {
            smallViews?.setImageViewResource(R.id.iv_cover, R.drawable.song_place_holder)
            bigViews?.setImageViewResource(R.id.iv_cover, R.drawable.song_place_holder)
            ImageLoader2.with(App.INSTANCE.applicationContext)
                    .asBitmap()
                    .load(url)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            smallViews?.setImageViewBitmap(R.id.iv_cover, resource)
                            bigViews?.setImageViewBitmap(R.id.iv_cover, resource)
                            // Repost so the new bitmap reaches the displayed notification.
                            UploadNotificationManager.postNotification(this@UploadNotificationHolder)
                        }
                    })
        }
        coverUrl = url
    }
}
