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
