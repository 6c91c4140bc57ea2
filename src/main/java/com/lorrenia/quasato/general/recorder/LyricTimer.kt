package com.lorrenia.quasato.general.recorder

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * The clock of a song's lyrics while someone else sings it: from a start time (ms into the song)
 * it tells its listener, on the main thread, how far into the song it is now, ten times a second,
 * until stopped.
 */
class LyricTimer {

    fun interface Listener {
        fun onTick(elapsed: Long)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: Listener? = null
    private var startElapsed = 0L
    private var startedAt = 0L
    private val tick = object : Runnable {
        override fun run() {
            listener?.onTick(startElapsed + SystemClock.uptimeMillis() - startedAt)
            handler.postDelayed(this, INTERVAL_MS)
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Starts counting from [elapsed] ms into the song. */
    fun start(elapsed: Long) {
        handler.removeCallbacks(tick)
        startElapsed = elapsed
        startedAt = SystemClock.uptimeMillis()
        handler.post(tick)
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }

    private companion object {
        const val INTERVAL_MS = 100L
    }
}
