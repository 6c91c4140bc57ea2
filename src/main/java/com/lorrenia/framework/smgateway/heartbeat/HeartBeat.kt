/*
 * Sends a periodic heartbeat message through a GatewaySocket from a dedicated HandlerThread, and
 * forwards replies to listeners registered for the heartbeat's message type. startBeat creates the
 * thread and handler once, subscribes to ReconnectEvent on RxBus, and hands the beat task to the
 * handler. Each beat reschedules itself before sending, so the cycle repeats at the configured
 * interval. Payload, name, type and interval are nullable overrides that fall back to defaults
 * through private getters, and reset clears them together with the listeners.
 */
package com.lorrenia.framework.smgateway.heartbeat

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.lorrenia.framework.smgateway.GatewayManager
import com.lorrenia.framework.smgateway.GatewaySocket
import com.lorrenia.framework.smgateway.callback.RequestCallback
import com.lorrenia.framework.smgateway.settings.GatewayDefaults
import com.lorrenia.framework.smgateway.event.ReconnectEvent
import com.lorrenia.framework.utils.rx.RxBus
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.CopyOnWriteArraySet

open class HeartBeat(private val smSocket: GatewaySocket) {
    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    private var subscription: Disposable? = null

    /**
     * Null counts as enabled. Only an explicit false stops a ReconnectEvent from rescheduling, and
     * beats that are already scheduled still run.
     */
    private var beatEnabled: Boolean? = null
    // Payload sent when none has been set
    private val emptyPayload = ByteArray(0)
    private var payload: ByteArray? = null
    private val defaultName = "GatewayHeartbeat"
    private var name: String? = null
    private val defaultType = 0x1000101
    private var type: Int? = null
    /**
     * scheduleOneBeat multiplies this by 1000L so the delay is a Long; for example, 10 becomes
     * 10000 ms.
     */
    private val defaultIntervalSeconds = 10
    private var intervalSeconds: Int? = null
    private val listeners: CopyOnWriteArraySet<ListenerHolder> = CopyOnWriteArraySet()

    fun setBeatEnabled(enabled: Boolean?) {
        beatEnabled = enabled
    }

    fun setPayload(payload: ByteArray?) {
        this.payload = payload
    }

    private fun getPayload(): ByteArray {
        return payload ?: emptyPayload
    }

    fun setName(name: String?) {
        this.name = name
    }

    private fun getName(): String {
        return name ?: defaultName
    }

    fun setType(type: Int?) {
        this.type = type
    }

    private fun getType(): Int {
        return type ?: defaultType
    }

    fun setIntervalSeconds(seconds: Int?) {
        intervalSeconds = seconds
    }

    private fun getIntervalSeconds(): Int {
        return intervalSeconds ?: defaultIntervalSeconds
    }

    fun reset() {
        listeners.clear()
        beatEnabled = null
        payload = null
        name = null
        type = null
        intervalSeconds = null
    }

    fun getListeners(): CopyOnWriteArraySet<ListenerHolder> = this.listeners

    fun startBeat() {
        Log.d("HeartBeat", "${getName()} startBeat")
        if (thread == null) {
            val t = HandlerThread("HeartBeat")
            t.start()
            val h = Handler(t.looper)
            handler = h
            thread = t
        }
        if (subscription == null) {
            subscription = RxBus.getInstance().toObservable(ReconnectEvent::class.java)
                    .subscribe(Consumer<ReconnectEvent> { delayScheduleOneBeat() })
        }
        handler?.post(beatTask)
        scheduleOneBeat()
    }

    fun requestReconnect() {
        RxBus.getInstance().post(ReconnectEvent())
    }

    /**
     * Runs on the HandlerThread. Scheduling comes before the send, so an exception from send is
     * caught below and does not end the cycle.
     */
    private val beatTask = Runnable {
        if (GatewayDefaults.debugEnabled) {
            val msg = String.format("%s heart beat has sent ## on Thread id: %d", getName(), Thread.currentThread().id)
            GatewayManager.log(msg)
            Log.d("HeartBeat", "new $msg\n\n\n")
        }
        try {
            scheduleOneBeat()
            // This is read once, so replies are matched against the type the beat was sent with,
            // even if setType changes it before the reply arrives.
            val targetId = getType()
            smSocket.send(getPayload(), targetId, object : RequestCallback() {
                override fun onSuccess(message: ByteArray?, messageType: Int) {
                    // Only holders whose targetId equals the sent type get the reply; when none
                    // match, the reply goes nowhere.
                    getListeners().filter {
                        it.targetId == targetId
                    }.forEach {
                        it.listener.onSuccess(message, messageType)
                    }
                }
                override fun onFailure(error: Int, cause: String?) {
                    getListeners().filter {
                        it.targetId == targetId
                    }.forEach {
                        it.listener.onFailure(error, cause)
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun delayScheduleOneBeat() {
        if (beatEnabled ?: true) {
            Log.d("HeartBeat", "${getName()} delayScheduleOneBeat")
            scheduleOneBeat()
        }
    }

    private fun scheduleOneBeat() {
        Log.d("HeartBeat", "${getName()} scheduleOneBeat ${getIntervalSeconds()}s")
        // Every pending callback is removed first, so only one beat stays queued and a
        // ReconnectEvent pushes the next beat a full interval away.
        handler?.removeCallbacksAndMessages(null)
        handler?.postDelayed(beatTask, getIntervalSeconds() * 1000L)
    }

    /**
     * This runs reset, unsubscribes, quits the thread and drops the handler, in that order. A
     * later startBeat builds a new thread and handler, and listeners and overrides must be set
     * again.
     */
    private fun stopBeat() {
        Log.d("HeartBeat", "${getName()} stopBeat")
        reset()
        subscription?.dispose()
        subscription = null
        thread?.quit()
        thread = null
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    fun destroy() {
        Log.d("HeartBeat", "${getName()} destroy")
        stopBeat()
    }

    class ListenerHolder(val listener: RequestCallback, val targetId: Int)
}
