package com.lorrenia.quasato.online.smgateway.bean.turntable

import com.lorrenia.framework.smgateway.proto.SeatProto

/**
 * The state of a room's turntable game, filled from its proto by parseProto.
 */
class TurntableStatus {
    var status: Int = 0
    var name: String? = null
    var countLimit: Int = 0
    var gold: Long = 0
    var uids: List<Long> = emptyList()
    var winnerUid: Long = 0

    /** Whether the room announces the win to its members (the room command's status says so). */
    var needAnnouncement: Boolean = false

    /** The room whose game this is (the room state sets it). */
    var roomId: Long = 0

    /** Whether a game is going on: started (1) or turning (2); 3 is over. */
    val isPlaying: Boolean
        get() = status == 1 || status == 2

    fun parseProto(proto: SeatProto.TurntableStatusProto): TurntableStatus {
        status = proto.status
        name = proto.name
        countLimit = proto.countLimit
        gold = proto.gold
        uids = ArrayList(proto.uidsList)
        winnerUid = proto.winnerUid
        return this
    }
}
