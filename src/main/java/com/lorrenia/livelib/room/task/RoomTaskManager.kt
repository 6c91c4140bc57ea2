package com.lorrenia.livelib.room.task

/**
 * The jobs that run while a live room is open (the stream's state check, the room's timer and
 * log): started together when the room's live starts, stopped when it ends or the room switches
 * to another live, and dropped when the room closes.
 */
class RoomTaskManager {

    /** A job of the room: [run] starts it, [stop] ends what it still does. */
    interface RoomTask : Runnable {
        fun stop()
    }

    private val tasks = ArrayList<RoomTask>()

    fun addTask(task: RoomTask) {
        tasks.add(task)
    }

    fun start() {
        tasks.forEach { it.run() }
    }

    /** Stops the jobs and drops them; the next live adds its own. */
    fun stop() {
        tasks.forEach { it.stop() }
        tasks.clear()
    }

    fun release() {
        stop()
    }
}
