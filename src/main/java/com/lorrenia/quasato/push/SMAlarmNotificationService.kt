package com.lorrenia.quasato.push

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.lorrenia.common.bean.NotificationBean
import io.reactivex.schedulers.Schedulers

/**
 * Started by the alarm that PushManager2 sets for a push with a show time: posts that push's
 * notification (off the main thread, as its pictures load synchronously), then stops.
 */
class SMAlarmNotificationService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val bean = if (intent?.action == ACTION) {
            intent.getBundleExtra(EXTRA_BUNDLE)?.getSerializable(KEY_NOTIFICATION) as? NotificationBean
        } else {
            null
        }
        if (bean == null) {
            stopSelf(startId)
        } else {
            Schedulers.io().scheduleDirect {
                show(applicationContext, bean)
                stopSelf(startId)
            }
        }
        return START_NOT_STICKY
    }

    companion object {
        const val ACTION = "com.lorrenia.quasato.push.ACTION_ALARM_NOTIFICATION"
        const val EXTRA_BUNDLE = "extra_bundle"
        const val KEY_NOTIFICATION = "key_notification"
    }
}
