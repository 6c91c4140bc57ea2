package com.lorrenia.livelib.room.task

import android.os.Handler
import android.os.Looper
import com.lorrenia.framework.utils.rx.EmptyObserver
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.quasato.live.manager.LiveManager

/** The host's heartbeat: while the user hosts the room's live, the server hears every [INTERVAL_MS] that it still runs. */
class RoomTimerTask : RoomTaskManager.RoomTask {
    private val handler = Handler(Looper.getMainLooper())

    override fun run() {
        handler.removeCallbacks(this)
        val liveId = LiveManager.getLiveId()
        if (!LiveManager.isPublisher() || liveId <= 0) {
            return
        }
        LiveApiRepository.keepAlive(liveId, EmptyObserver())
        handler.postDelayed(this, INTERVAL_MS)
    }

    override fun stop() {
        handler.removeCallbacks(this)
    }

    companion object {
        private const val INTERVAL_MS = 30_000L
    }
}
