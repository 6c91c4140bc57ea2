/*
 * Handles notification button broadcasts. It drops intents with no action or with no
 * key_notification_id extra (read as -1), routes action_retry to onRetryClick and action_dismiss
 * to removeNotification, and ignores other actions.
 */
package com.lorrenia.quasato.publish.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 处理通知通知栏按钮点击广播的事件
 *
 */
class UploadNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return

        val notificationId = intent.getIntExtra("key_notification_id", -1)
        if (notificationId == -1) return

        when (action) {
            "action_retry" -> UploadNotificationManager.onRetryClick(notificationId)
            "action_dismiss" -> UploadNotificationManager.removeNotification(notificationId)
        }
    }

    companion object
}
