/*
 * Registers the two channels on Android 8.0 and above, where every posted notification needs a
 * channel. start may run more than once, because creating a channel whose id already exists does
 * not add another.
 */
package com.lorrenia.quasato.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.lorrenia.quasato.R

/**
 * Prepares this process for pushes: the notification channels that pushes ("8") and the
 * resident recommendation ("7") are posted on.
 */
class PushInitializer(private val context: Context) {

    fun start() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        // Without a notification service there is nothing to register, so start returns quietly.
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        manager.createNotificationChannel(NotificationChannel(PUSH_CHANNEL,
                context.getString(R.string.message_push_channel_name), NotificationManager.IMPORTANCE_HIGH))
        manager.createNotificationChannel(NotificationChannel(RECOMMEND_CHANNEL,
                context.getString(R.string.message_recommend_channel_name), NotificationManager.IMPORTANCE_LOW))
    }

    companion object {
        private const val PUSH_CHANNEL = "8"
        private const val RECOMMEND_CHANNEL = "7"
    }
}
