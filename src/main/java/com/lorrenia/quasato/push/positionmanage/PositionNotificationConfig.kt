package com.lorrenia.quasato.push.positionmanage

import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorrenia.quasato.QuasaToApplication

/**
 * Whether pushes are kept at the top of the shade (PositionManager), and the parts of a push
 * notification that take part in it.
 */
object PositionNotificationConfig {
    private const val PREFS = "position_notification"
    private const val KEY_ENABLED = "enabled"
    private const val ACTION_DELETED = "com.lorrenia.quasato.push.POSITION_NOTIFICATION_DELETED"
    private const val EXTRA_ID = "notify_id"

    /** Priority of a push among the kept notifications; the resident one ranks above (80). */
    private const val PUSH_PRIORITY = 50

    private var enabled = true

    @JvmStatic
    fun initialize() {
        enabled = QuasaToApplication.getAppContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_ENABLED, true)
    }

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    /** Keeps the push [pushId] at the top from now on, when that is enabled. */
    @JvmStatic
    fun applyPosition(pushId: Int, notification: Notification, mediaType: Int) {
        if (!enabled) {
            return
        }
        notification.`when` = System.currentTimeMillis()
        PositionManager.addNotification(NotificationCacheModel(pushId, notification.clone(), 0, PUSH_PRIORITY))
    }

    /** The intent the system sends when the user dismisses push [pushId]. */
    @JvmStatic
    fun getPositionIntent(context: Context, pushId: Int): PendingIntent {
        val intent = Intent(context, DeleteReceiver::class.java).setAction(ACTION_DELETED).putExtra(EXTRA_ID, pushId)
        return PendingIntent.getBroadcast(context, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /** Drops a dismissed push from the kept notifications. */
    class DeleteReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            PositionManager.cancelNotification(intent.getIntExtra(EXTRA_ID, -1))
        }
    }
}
