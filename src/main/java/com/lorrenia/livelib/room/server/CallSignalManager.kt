package com.lorrenia.livelib.room.server

import com.lorrenia.quasato.online.smgateway.request.RoomMessageSender

/**
 * The live room server of the room that the user is in, and its sender of room messages, for the
 * parts of the room (PK, calls, guardians, the floating window) that reach the gateway.
 */
object CallSignalManager {

    private var current: LiveRoomServer? = null

    @JvmStatic
    fun getCurrent(): LiveRoomServer? = current

    @JvmStatic
    fun setCurrent(server: LiveRoomServer?) {
        current = server
    }

    /** The current room's sender, while its server runs. */
    @JvmStatic
    fun getMessageSender(): RoomMessageSender? = current?.gatewayClient
}
