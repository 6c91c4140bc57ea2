package com.lorrenia.livelib.room.delegate

import com.lorrenia.livelib.bean.LiveRoomDebugBean

/**
 * The live room server's listeners: the room's events for its chat (a type and its arguments:
 * 2 users entered, 1002 a chat message, 1003/1004 notices, 1005 a gift, 1006 the network's
 * state) and the room's debug messages.
 */
object RoomDelegate {

    fun interface MessageListener {
        fun onRoomEvent(type: Int, vararg args: Any?)
    }

    fun interface DebugListener {
        fun onDebugMessage(bean: LiveRoomDebugBean?)
    }
}
