package com.lorrenia.livelib.room.pk

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * A PK's countdown on the main looper: from [setTime]'s seconds, it tells its listener the seconds
 * left once a second, then that the count finished.
 */
class CountdownTimer(private val listener: CountdownListener) {

    interface CountdownListener {
        fun onCountdownTick(time: Long)
        fun onCountdownFinished()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var seconds = 0L
    private var endAt = 0L

    private val tick = object : Runnable {
        override fun run() {
            val left = (endAt - SystemClock.elapsedRealtime() + 999) / 1000
            if (left <= 0) {
                listener.onCountdownFinished()
            } else {
                listener.onCountdownTick(left)
                handler.postDelayed(this, 1000)
            }
        }
    }

    /** The count starts at [serverTime] (the server's clock) and runs [seconds] long. */
    fun setTime(serverTime: Long, seconds: Long) {
        this.seconds = seconds
    }

    fun start() {
        handler.removeCallbacks(tick)
        endAt = SystemClock.elapsedRealtime() + seconds * 1000
        handler.post(tick)
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }
}
