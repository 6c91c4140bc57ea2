/*
 * A bound and started service whose binder passes jobs straight to JobManager.submit. Its
 * lifecycle callbacks only log. onBind creates one SendBinder lazily and returns that same
 * instance to every later bind.
 */
package com.lorrenia.quasato.general.publish

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import com.lorrenia.quasato.general.publish.job.BaseJob

class SendService : Service() {
    private var binder: SendBinder? = null

    override fun onBind(intent: Intent): IBinder? {
        Log.d("SendService", "onBind $intent")
        if (binder == null) {
            binder = SendBinder()
        }
        return binder
    }

    override fun onRebind(intent: Intent) {
        Log.d("SendService", "onRebind")
    }

    override fun onCreate() {
        Log.d("SendService", "onCreate")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("SendService", "onStartCommand")
        // The base implementation's return value decides whether the system restarts the service
        // after killing it.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        Log.d("SendService", "onDestroy")
        super.onDestroy()
    }

    override fun onLowMemory() {
        Log.d("SendService", "onLowMemory")
    }

    class SendBinder : Binder() {
        /**
         * Returns false when JobManager already has an active job or already holds this one.
         */
        fun send(job: BaseJob): Boolean {
            return JobManager.submit(job)
        }
    }

    companion object
}
