/*
 * Bound service that hands out an IMStub as its binder and reconnects or disconnects it as
 * connectivity changes. NetworkChangeReceiver reports changes: going online schedules a single
 * delayed reconnect message on the handler, and going offline drops that message and disconnects.
 * onDestroy stops the monitor and pending reconnects before shutting the stub down. The service
 * also implements IMStub.EntityGenerator, building DeviceInfo from the build, the SDK config and
 * the active network.
 */
package com.lorrenia.imsdk

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import com.lorrenia.imsdk.entity.DeviceInfo
import com.lorrenia.imsdk.internal.IMLog
import com.lorrenia.imsdk.internal.IMStub
import com.lorrenia.imsdk.network.NetworkChangeReceiver
import java.util.Locale

class IMService : Service(), Handler.Callback, NetworkChangeReceiver.NetworkStateListener, IMStub.EntityGenerator {

    companion object {
        private const val IM_MESSAGE_RECONNECT = 1048576
        private var running = false
        fun setRunning(running: Boolean) {
            Companion.running = running
        }
    }

    /**
     * Handler(this) uses the looper of the constructing thread, which is the main thread for a
     * service, so reconnects run there.
     */
    private val handler = Handler(this)

    /**
     * Lazy, because getSystemService cannot be used before the service's context is attached after
     * construction.
     */
    private val connMgr by lazy { getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }

    private val connectionManager = IMStub(this, this)

    private val networkMonitor = NetworkChangeReceiver(this, this)

    override fun onCreate() {
        super.onCreate()
        IMLog.debug("imsdk-IMService", "onCreate")
        networkMonitor.register()
    }

    override fun onBind(intent: Intent?): IBinder? {
        IMLog.debug("imsdk-IMService", "onBind")
        return connectionManager
    }

    override fun onDestroy() {
        // Unregistering first keeps new connectivity events from scheduling a reconnect during
        // shutdown.
        networkMonitor.unregister()
        handler.removeMessages(IM_MESSAGE_RECONNECT)
        connectionManager.shutdown()
        IMLog.debug("imsdk-IMService", "onDestroy")
        super.onDestroy()
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            IM_MESSAGE_RECONNECT -> {
                connectionManager.connect()
                return true
            }
            else -> {
            }
        }
        return false
    }

    override fun generate(): DeviceInfo {
        // The network type name falls back to an empty string when there is no active network.
        return DeviceInfo(Build.VERSION.SDK, IMSdkConfig.instance.getSerial(),
                IMSdkConfig.instance.getVersionName(), IMSdkConfig.instance.getPackageName(),
                Locale.getDefault().toString(), IMSdkConfig.instance.getLocale(),
                connMgr.activeNetworkInfo?.typeName ?: "")
    }

    override fun onConnectivityChanged(connected: Boolean) {
        when {
            connected -> {
                IMLog.info("imsdk-IMService", "network startup……")
                // reconnect one second after the network comes back
                handler.removeMessages(IM_MESSAGE_RECONNECT)
                // Removing first keeps repeated online events from stacking several reconnects.
                handler.sendEmptyMessageDelayed(IM_MESSAGE_RECONNECT, 1000)
            }
            else -> {
                IMLog.info("imsdk-IMService", "network shutdown……")
                handler.removeMessages(IM_MESSAGE_RECONNECT)
                connectionManager.disconnect()
            }
        }
    }
}
