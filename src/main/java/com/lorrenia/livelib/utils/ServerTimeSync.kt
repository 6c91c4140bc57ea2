/*
 * Asks the call-signal message sender for the server's current time and stores it in ServerClock.
 * When getMessageSender returns null nothing is requested, and failures are ignored.
 */
@file:JvmName("ServerTimeSync")

package com.lorrenia.livelib.utils

import com.lorrenia.livelib.room.server.CallSignalManager
import com.lorrenia.quasato.online.smgateway.ServerClock
import com.lorrenia.quasato.online.smgateway.bean.response.SyncServerTimeRes
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler

/**
 * 用于与服务器同步时间
 */
fun syncServerTime() {
    val sender = CallSignalManager.getMessageSender()
    sender?.getServerTime(object : TypedResponseHandler<SyncServerTimeRes>() {
        override fun onResponse(result: SyncServerTimeRes) {
            val serverClock = result.currentTimeMillis
            // A zero timestamp counts as no value, so ServerClock keeps its previous time.
            if (0L != serverClock) {
                ServerClock.setServerTime(serverClock)
            }
        }

        override fun onFailure(code: Int, msg: String) {}
    })
}
