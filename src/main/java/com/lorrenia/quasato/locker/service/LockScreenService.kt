package com.lorrenia.quasato.locker.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import com.lorrenia.quasato.QuasaToApplication

/**
 * Listens for the screen going off and then asks the locker to show (it decides whether and
 * which).
 */
class LockScreenService : Service() {

    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_SCREEN_OFF == intent.action) {
                QuasaToApplication.getApplicationComponent().getLockerController().showLocker(context)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        registerReceiver(screenReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        unregisterReceiver(screenReceiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        @JvmStatic
        fun start(context: Context) {
            try {
                context.startService(Intent(context, LockScreenService::class.java))
            } catch (e: IllegalStateException) {
                // a background app may not start services; the locker comes back with the app
            }
        }
    }
}
