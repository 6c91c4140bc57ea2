/*
 * Holds one user's voice session fields: uid, room, role, and the connection and mute flags.
 * reset() returns them to zero and false, and toString prints them on one line.
 */
package com.lorrenia.voicechat.core

class VoiceUserState(private var type: Int) {
    var uid: Long = 0
    var roomId: Long = 0
    var role: Int = 0
    var isConnected = false
    var isMute = false

    init {
        reset()
    }

    fun reset() {
        uid = 0
        roomId = 0
        role = 0
        isConnected = false
        isMute = false
    }

    override fun toString(): String {
        return "uid: $uid, roomId:$roomId, role: $role, connected: $isConnected, mute: $isMute"
    }

}
