package com.lorrenia.chatlib.utils

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.Logger2
import io.rong.imlib.RongIMClient

/**
 * Logs the RongCloud connection and the errors of sent messages to analytics, as the imsdk helper
 * does for its own connection: the time that a connection took, and each failure's code.
 */
object RongErrorLogger {

    private const val TAG = "RongErrorLogger"

    private var connectStartTime: Long = 0

    @JvmStatic
    fun onConnectStart() {
        connectStartTime = System.currentTimeMillis()
    }

    /** A connection with no start before it is not measured. */
    @JvmStatic
    fun onConnected() {
        if (connectStartTime > 0) {
            val bundle = Bundle()
            bundle.putLong("cost", System.currentTimeMillis() - connectStartTime)
            FirebaseAnalytics.getInstance(App.INSTANCE).logEvent("qm_im_connect_succ", bundle)
        }
        connectStartTime = 0
    }

    @JvmStatic
    fun onStatusChanged(status: RongIMClient.ConnectionStatusListener.ConnectionStatus?) {
        Logger2.d(TAG, "connection status $status")
    }

    @JvmStatic
    fun logError(errorCode: RongIMClient.ErrorCode) {
        val bundle = Bundle()
        bundle.putString("reason", errorCode.value.toString())
        FirebaseAnalytics.getInstance(App.INSTANCE).logEvent("qm_im_send_msg_fail", bundle)
    }
}
