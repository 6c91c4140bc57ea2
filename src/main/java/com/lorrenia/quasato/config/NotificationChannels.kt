/*
 * On Android O and above, registers the app's notification channels and deletes the channels with
 * ids "4" and "6". On older versions it does nothing, because channels do not exist there. One
 * NotificationChannel variable is reused: each channel is configured and registered before the
 * variable is reassigned. Only the "push" channel gets a custom sound, taken from
 * getNotificationSound. The ids passed to NotificationChannel are what notifications must
 * reference, so changing an id creates a separate channel and leaves the old one registered.
 */
package com.lorrenia.quasato.config

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import com.lorrenia.framework.App
import com.lorrenia.quasato.R

object NotificationChannels {
    fun createChannels(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are created through the system NotificationManager, which must be fetched
            // from the context before any channel is registered.
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // 创建聊天通知渠道
            var chatChannel = NotificationChannel("2",
                    "Chat", NotificationManager.IMPORTANCE_HIGH)
            // The "Chat" channel uses high importance, green lights and a badge.
            chatChannel.description = "chat notice"
            // 是否在桌面icon右上角展示小红点
            chatChannel.enableLights(true)
            chatChannel.lightColor = Color.GREEN
            chatChannel.setShowBadge(true)
            notificationManager.createNotificationChannel(chatChannel)

            // 创建普通通知渠道
            chatChannel = NotificationChannel("1",
                    "Normal", NotificationManager.IMPORTANCE_LOW)
            // The "Normal" channel uses low importance, with lights and badge both off.
            chatChannel.description = "normal notice"
            // 是否在桌面icon右上角展示小红点
            chatChannel.enableLights(false)
            chatChannel.setShowBadge(false)
            notificationManager.createNotificationChannel(chatChannel)

            // 播放器通知渠道
            chatChannel = NotificationChannel("3",
                    "Player", NotificationManager.IMPORTANCE_LOW)
            // The "Player" channel uses low importance and no lights or badge.
            chatChannel.enableLights(false)
            chatChannel.setShowBadge(false)
            chatChannel.description = "player notice"
            notificationManager.createNotificationChannel(chatChannel)

            // 删除channel
            notificationManager.deleteNotificationChannel("4")
            chatChannel = NotificationChannel("8",
                    "push", NotificationManager.IMPORTANCE_HIGH)
            chatChannel.enableLights(true)
            // Resource sound from getNotificationSound(1), played with the platform's default
            // notification audio attributes.
            chatChannel.setSound(getNotificationSound(1), Notification.AUDIO_ATTRIBUTES_DEFAULT)
            chatChannel.setShowBadge(true)
            chatChannel.description = "push notice"
            notificationManager.createNotificationChannel(chatChannel)

            // The "message" channel uses default importance, green lights and a badge, but no
            // custom sound.
            chatChannel = NotificationChannel("5",
                    "message", NotificationManager.IMPORTANCE_DEFAULT)
            chatChannel.enableLights(true)
            chatChannel.lightColor = Color.GREEN
            chatChannel.setShowBadge(true)
            chatChannel.description = "message notice"
            notificationManager.createNotificationChannel(chatChannel)
            notificationManager.deleteNotificationChannel("6")

            // Hidden on the lock screen, with no lights and no vibration. Its description is a
            // string resource, so it takes the locale in effect when createChannels runs.
            chatChannel = NotificationChannel("7",
                    "notification_bar",
                    NotificationManager.IMPORTANCE_DEFAULT)
            chatChannel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            chatChannel.enableLights(false)
            chatChannel.enableVibration(false)
            chatChannel.description = context.getString(R.string.recommend_notification)
            notificationManager.createNotificationChannel(chatChannel)
        }
    }

    /**
     * Types 1 and 2 build an android.resource URI from this app's package name and a raw resource
     * id. Any other value returns the system default notification sound. In this object only type
     * 1 is requested.
     */
    private fun getNotificationSound(type: Int): Uri {
        val soundUri: Uri
        when (type) {
            1 -> {
                soundUri = Uri.parse(
                        "android.resource://${App.INSTANCE.applicationContext.packageName}/${R.raw.noti_system}")
            }
            2 -> {
                soundUri = Uri.parse(
                        "android.resource://${App.INSTANCE.applicationContext.packageName}/${R.raw.noti_message}")
            }
            else -> soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        }
        return soundUri
    }
}
