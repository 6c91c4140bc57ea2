/*
 * Listens for connectivity broadcasts and tells an optional listener whether the device currently
 * has a connected network. Callers call register() to start receiving broadcasts and unregister()
 * to stop; both methods log and swallow any exception instead of throwing.
 */
package com.lorrenia.imsdk.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.lorrenia.imsdk.internal.IMLog

internal class NetworkChangeReceiver(
    val context: Context,
    private var listener: NetworkStateListener?
) : BroadcastReceiver() {

    /**
     * Looked up on the first broadcast and reused for later ones.
     */
    private val connMgr by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    override fun onReceive(context: Context, intent: Intent) {
        val info = intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
        IMLog.d("imsdk-Network", "onReceive, Connected: ${info?.isConnected}, type: ${info?.typeName}-${info?.subtypeName}")
        // The broadcast's own network info is only logged; the state passed to the listener comes
        // from the active network queried on each broadcast.
        val active = connMgr.activeNetworkInfo
        IMLog.d("imsdk-Network", "chkActive, Connected: ${active?.isConnected}, type: ${active?.typeName}-${active?.subtypeName}")
        // No active network info is reported as disconnected.
        listener?.onConnectivityChanged(active != null && active.isConnected)
    }

    interface NetworkStateListener {
        fun onConnectivityChanged(isConnected: Boolean)
    }

    fun register() {
        try {
            val filter = IntentFilter().apply {
                addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            }
            context.registerReceiver(this, filter)
        } catch (e: Exception) {
            IMLog.e("imsdk-Network", "register", e)
        }
    }

    /**
     * Without a prior successful register(), unregisterReceiver throws IllegalArgumentException,
     * which is caught and logged here.
     */
    fun unregister() {
        try {
            context.unregisterReceiver(this)
        } catch (e: Exception) {
            IMLog.e("imsdk-Network", "unregister", e)
        }
    }

    companion object
}
