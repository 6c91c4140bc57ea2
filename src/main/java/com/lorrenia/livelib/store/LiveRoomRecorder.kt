package com.lorrenia.livelib.store

/** The lives that the user left before they ended (the room closed without its end page), and when. */
object LiveRoomRecorder {

    private val leaves = HashMap<Long, Long>()

    @JvmStatic
    fun markLeave(liveId: Long) {
        leaves[liveId] = System.currentTimeMillis()
    }
}
