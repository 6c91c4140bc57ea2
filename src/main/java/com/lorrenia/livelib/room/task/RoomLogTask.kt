package com.lorrenia.livelib.room.task

import android.os.Handler
import android.os.Looper
import com.lorrenia.livelib.room.LiveWatchLogger

/** The watch's figures (stream type, buffering, load and watch time) logged every [INTERVAL_MS] while the room is open. */
class RoomLogTask : RoomTaskManager.RoomTask {
    private val handler = Handler(Looper.getMainLooper())
    private var started = false

    override fun run() {
        handler.removeCallbacks(this)
        if (started) {
            LiveWatchLogger.logWatchStats()
        }
        started = true
        handler.postDelayed(this, INTERVAL_MS)
    }

    override fun stop() {
        handler.removeCallbacks(this)
        started = false
    }

    companion object {
        private const val INTERVAL_MS = 60_000L
    }
}
