/*
 * Picks a wait in seconds between requests from three signals and uses the smallest: recent
 * round-trip time, retries in the last minute and the connection type. RetryInterceptor reports
 * each retry through onRetry, which records it and tells listeners only when the combined delay
 * changes. Throttling changes state through handler messages. An error message adds to a window as
 * long as ThrottlingControl.expired and turns throttling on once the sum reaches enterCount. A
 * recover message turns it off when the sum is outCount or less, and listeners hear each change
 * once.
 */
package com.lorrenia.framework.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.lorrenia.framework.network.interceptor.RetryInterceptor
import com.lorrenia.framework.network.kit.ThrottlingControl
import com.lorrenia.framework.preferences.TimeWindowCounter
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.NetworkUtils
import java.util.LinkedList

/**
 * (1) 每分钟有10次以上网络请求
 * (2) 根据请求的耗时判断速度
 * 1. 400ms以内:10s
 * 2. 400-800:5s
 * 3. 800以上:1s
 * 4. 10个以下:5s
 *
 * (3) 根据有多少次重试
 * 有重试,持续时间1分钟
 * 重试次数
 * 1-19:5s
 * 20及以上:1s
 * 0:10s
 */
class NetworkSpeedMonitor(private val context: Context) : RetryInterceptor.RetryListener {
    /**
     * Sixty-second windows. getRttDelay needs at least 10 entries in the RTT window before it goes
     * by rtt.
     */
    private val mRTTQueue by lazy { TimeWindowCounter(60 * 1000L) }
    private val mRetryQueue by lazy { TimeWindowCounter(60 * 1000L) }
    private val mNetErrorQueue by lazy { TimeWindowCounter(20 * 1000L) }
    private val mServerErrorQueue by lazy { TimeWindowCounter(ThrottlingControl.expired) }

    /**
     * Throttle changes reach these listeners on the main thread, and delay changes on whichever
     * thread calls onRetry.
     */
    val networkStateChangeListeners: LinkedList<com.lorrenia.framework.network.NetworkSpeedMonitor.Listener> by lazy { LinkedList<com.lorrenia.framework.network.NetworkSpeedMonitor.Listener>() }

    private var rtt = 0L
    private var retryCount = 0L
    private val msg_throttle_error = 10001
    private val msg_throttle_recover = 10002
    /**
     * Bound to the main looper, so error counting and isThrottled changes happen one message at a
     * time on the main thread.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                msg_throttle_error -> {
                    mServerErrorQueue.add(1L)
                    Logger.info("Throttling 500 error happened queue(expired${ThrottlingControl.expired} count=${mServerErrorQueue.sumRecent()})")
                    // Checking isThrottled makes onThrottled fire once per throttled stretch, even
                    // while more errors keep arriving.
                    if (mServerErrorQueue.sumRecent() >= ThrottlingControl.enterCount && !isThrottled) {
                        isThrottled = true
                        networkStateChangeListeners.forEach {
                            it.onThrottled()
                        }
                    }
                }
                msg_throttle_recover -> {
                    // Example: with outCount 2, a window sum of 3 keeps throttling on. Once older
                    // errors expire and the sum drops to 2, onRecovered fires.
                    if (mServerErrorQueue.sumRecent() <= ThrottlingControl.outCount && isThrottled) {
                        isThrottled = false
                        networkStateChangeListeners.forEach {
                            it.onRecovered()
                        }
                    }
                }
            }
        }
    }
    private var isThrottled = false

    /**
     * 获取间隔多少秒开始一个新的请求
     */
    fun getDelay(): Long {
        // The smallest of the three is returned. For example, RTT 10, retry 5 and network 10 give
        // 5 seconds, and no connection gives 0.
        return Math.min(getRttDelay(),
            Math.min(getRetryDelay(), getNetworkDelay()))
    }

    fun getRttDelay(): Long {
        Logger.debug("NetQ RTT=$rtt")
        // With fewer than 10 samples in the last minute the result is 5 seconds, whatever rtt
        // holds.
        return if (mRTTQueue.size() < 10) {
            5L
        } else if (rtt < 400) {
            10L// 普通网络
        } else if (rtt < 800) {
            5L// 较慢的网络
        } else {
            1L// 极慢的网络
        }
    }

    fun getRetryDelay(): Long {
        // Recounted from the window on every call, so retries older than a minute stop counting.
        retryCount = mRetryQueue.sumRecent()
        Logger.debug("NetQ Retry =$retryCount")
        // For example, 3 retries in the last minute give 5 seconds and 25 give 1 second.
        return if (retryCount == 0L) {
            10L
        } else if (retryCount < 20) {
            5L
        } else {
            1L
        }
    }

    fun getNetworkDelay(): Long {
        // Any type string not listed falls through to 1 second, the shortest non-zero value.
        return when (NetworkUtils.getNetworkType(context)) {
            "2G" -> 5L
            "3G", "4G", "Wifi" -> 10L
            "NoConnection" -> 0L
            else -> 1L
        }
    }

    override fun onRetry() {
        mRetryQueue.add(1L)
        retryCount = mRetryQueue.sumRecent()
        notifyDelayChanged()
    }

    private fun notifyDelayChanged() {
        val newDelay = getDelay()
        // Listeners hear only real changes. Because currentDelay starts at 5, a first result of 5
        // triggers no callback.
        if (newDelay != currentDelay) {
            networkStateChangeListeners.forEach {
                it.onDelayChanged(newDelay)
            }
        }
        this.currentDelay = newDelay
    }

    interface Listener {
        fun onThrottled()
        fun onRecovered()
        fun onDelayChanged(delay: Long)
    }

    companion object
    /**
     * Although it follows the empty companion object, this is an instance property of each
     * monitor.
     */
    private var currentDelay = 5L
}
