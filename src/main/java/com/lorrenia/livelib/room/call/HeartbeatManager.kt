/*
 * Tracks video-call heartbeats in two directions on one Handler. On the receiving side it keeps a
 * timestamp per caller uid and polls once a second, reporting any caller silent for over 60
 * seconds through HeartbeatCallback and then dropping it. On the sending side it signals one
 * target uid every 5 seconds. addCaller starts the polling and removing the last caller stops it,
 * while stopAll ends both loops.
 */
package com.lorrenia.livelib.room.call

import android.os.Handler
import com.lorrenia.common.utils.Analytics
import com.lorrenia.livelib.room.server.CallSignalManager
import com.lorrenia.quasato.online.smgateway.bean.response.SendRoomMessageRes
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler
import java.util.HashMap

class HeartbeatManager {

    enum class HeartbeatRole {
        ANCHOR, LIVECALLER
    }

    /**
     * Gates the rescheduling in checkHeartbeatRunnable; set by startHeartbeat and cleared by
     * stopHeartbeat.
     */
    private var heartbeatActive = false
    /**
     * Target of the outgoing loop; 0 means no target and stops the loop from reposting.
     */
    private var callerUid = 0L
    private val timeoutMillis = 60 * 1000
    /**
     * Handler() binds to the Looper of the constructing thread, so this object must be built on a
     * thread that has one, and both runnables run there.
     */
    private val handler = Handler()
    /**
     * Uid to the millisecond time recorded by addCaller; an entry older than timeoutMillis counts
     * as timed out.
     */
    private val lastHeartbeatTimes = HashMap<Long, Long>()
    private var role = HeartbeatRole.LIVECALLER

    private val checkHeartbeatRunnable = object : Runnable {
        override fun run() {
            var timeoutUid = 0L
            lastHeartbeatTimes.entries.forEach { entry ->
                if (System.currentTimeMillis() - entry.value > timeoutMillis) {
                    timeoutUid = entry.key
                }
            }
            // 0 means none found, so a caller stored under uid 0 is never reported.
            if (timeoutUid != 0L) {
                callback?.onCallerTimeOut(timeoutUid)
                // The callback runs before removal, and removing the last caller stops polling, so
                // the check below then skips the repost.
                removeCaller(timeoutUid)
            }
            if (heartbeatActive) {
                handler.postDelayed(this, 1000)
            }
        }
    }

    interface HeartbeatCallback {
        fun onCallerTimeOut(uid: Long)
    }

    private var callback: HeartbeatCallback? = null

    private val sendCallerHeartbeatRunnable = object : Runnable {
        override fun run() {
            if (callerUid != 0L) {
                CallSignalManager.getMessageSender()?.sendTargetUid(callerUid, object : TypedResponseHandler<SendRoomMessageRes>() {
                    override fun onResponse(res: SendRoomMessageRes?) {

                    }

                    override fun onFailure(code: Int, message: String?) {
                    }
                })
                // Once stopCallerHeartbeat sets callerUid to 0, an already-queued run skips
                // sending and does not repost.
                handler.postDelayed(this, 5000)
            }
        }
    }


    constructor() {}

    constructor(callback: HeartbeatCallback) {
        this.callback = callback
        // Only this constructor sets a callback, so timeouts are reported only for managers built
        // with it.
        this.role = HeartbeatRole.ANCHOR
    }

    fun stopAll() {
        stopHeartbeat()
        stopCallerHeartbeat()
    }

    fun startHeartbeat() {
        heartbeatActive = true
        handler.post(checkHeartbeatRunnable)
        Analytics.logEvent("publish", "videocall_start_heartbeat")
    }

    fun stopHeartbeat() {
        heartbeatActive = false
        handler.removeCallbacks(checkHeartbeatRunnable)
        Analytics.logEvent("publish", "videocall_stop_heartbeat")
    }

    /**
     * Re-adding an existing uid resets its timestamp, and the first caller starts polling.
     */
    fun addCaller(uid: Long) {
        lastHeartbeatTimes[uid] = System.currentTimeMillis()
        if (!heartbeatActive) {
            startHeartbeat()
        }
    }

    /**
     * Polling stops as soon as the map is empty, even when the uid was not present.
     */
    fun removeCaller(uid: Long) {
        if (lastHeartbeatTimes.containsKey(uid)) {
            lastHeartbeatTimes.remove(uid)
        }
        if (heartbeatActive && lastHeartbeatTimes.isEmpty()) {
            stopHeartbeat()
        }
    }

    fun onCallerHeartbeat(uid: Long) {
    }

    fun startCallerHeartbeat(uid: Long) {
        callerUid = uid
        // Posted at once, so the first signal goes out without the 5 s delay.
        handler.post(sendCallerHeartbeatRunnable)
        Analytics.logEvent("viewer", "videocall_start_heartbeat", "uid=$uid")
    }

    fun stopCallerHeartbeat() {
        // Logged before callerUid is cleared, so the event carries the uid being stopped.
        Analytics.logEvent("viewer", "videocall_stop_heartbeat", "uid=$callerUid")
        callerUid = 0
        handler.removeCallbacks(sendCallerHeartbeatRunnable)
    }

}
