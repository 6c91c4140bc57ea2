/*
 * Lets callers hand jobs to SendService through its binder. bind starts the service, then binds to
 * it with a shared connection. After onServiceConnected stores the SendBinder, send forwards jobs
 * to it. Before the connection is made, or after a disconnect, send returns false. Because the
 * service is started as well as bound, it keeps running after unbind.
 */
package com.lorrenia.quasato.general.publish

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.lorrenia.quasato.general.publish.SendService.SendBinder
import com.lorrenia.quasato.general.publish.job.BaseJob

object SendBindHelper {
    private var connection: ServiceConnection? = null
    private var binder: SendBinder? = null
    fun bind(context: Context) {
        startService(context)
        // One connection object is reused, so unbind passes the same instance that bind
        // registered.
        if (connection == null) {
            connection = BindConnection()
        }
        val service = Intent(context, SendService::class.java)
        try {
            context.bindService(service, connection!!, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            Log.e("SendBindHelper", "bind error", e)
        }
    }

    fun unbind(context: Context) {
        if (connection != null) {
            try {
                // binder is left set here. It is cleared only by onServiceDisconnected.
                context.unbindService(connection!!)
            } catch (e: Exception) {
                Log.e("SendBindHelper", "unbind error", e)
            }
        }
    }

    fun send(job: BaseJob): Boolean {
        return if (binder != null) {
            binder!!.send(job)
        } else false
    }

    private fun startService(context: Context) {
        context.startService(Intent(context, SendService::class.java))
    }

    private class BindConnection : ServiceConnection {
        override fun onServiceDisconnected(component: ComponentName) {
            Log.d("SendBindHelper", "onServiceDisconnected")
            binder = null
        }

        override fun onServiceConnected(component: ComponentName, service: IBinder) {
            Log.d("SendBindHelper", "onServiceConnected")
            binder = service as SendBinder
        }
    }
}
