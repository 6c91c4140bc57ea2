package com.lorrenia.livelib.room.task

import com.lorrenia.livelib.bean.LiveAnchorTaskBean

/** The host's task in the live room as the room last heard it (null before it has). */
object AnchorTaskManager {
    var task: LiveAnchorTaskBean? = null
        private set

    fun updateTask(task: LiveAnchorTaskBean?) {
        this.task = task
    }
}
