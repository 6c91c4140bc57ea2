package com.lorrenia.quasato.push.positionmanage

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.SparseArray
import com.lorrenia.quasato.QuasaToApplication

/**
 * Keeps the app's posted notifications at the top of the notification shade: when the screen
 * goes off or the user unlocks, each kept notification is posted again with the current time,
 * highest priority last. A notification that is opened or dismissed leaves the cache.
 */
object PositionManager {

    /** Lets the owner of a kept notification post it again itself. */
    interface PositionCallback {
        fun onNotificationCached(notificationCacheModel: NotificationCacheModel)
    }

    @JvmField
    val instance: PositionManager = this

    private val cache = SparseArray<NotificationCacheModel>()
    private val callbacks = SparseArray<PositionCallback>()
    private var receiverStarted = false

    private val lockScreenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            repostAll(context)
        }
    }

    @Synchronized
    fun addNotification(model: NotificationCacheModel) {
        cache.put(model.id, model)
    }

    @Synchronized
    fun removeNotification(id: Int) {
        cache.remove(id)
    }

    /** The notification [id] was opened or dismissed. */
    @Synchronized
    fun cancelNotification(id: Int) {
        cache.remove(id)
    }

    @Synchronized
    fun registerCallback(type: Int, callback: PositionCallback) {
        callbacks.put(type, callback)
    }

    @Synchronized
    fun unregisterCallback(type: Int) {
        callbacks.remove(type)
    }

    fun startLockScreenReceiver() {
        if (receiverStarted) {
            return
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_USER_PRESENT)
        }
        QuasaToApplication.getAppContext().registerReceiver(lockScreenReceiver, filter)
        receiverStarted = true
    }

    private fun repostAll(context: Context) {
        val models = synchronized(this) {
            (0 until cache.size()).map { cache.valueAt(it) }.sortedBy { it.priority }
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        for (model in models) {
            val callback = synchronized(this) { callbacks.get(model.type) }
            if (callback != null) {
                callback.onNotificationCached(model)
            } else {
                model.notification.`when` = System.currentTimeMillis()
                manager.notify(model.id, model.notification)
            }
        }
    }
}
