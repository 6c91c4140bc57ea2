package com.lorrenia.live.model

import com.lorrenia.framework.smgateway.proto.SmGatewayProto

/**
 * The experience that a prop gave a room: how it plays, what it added, and the new total.
 */
class ExpInfo {
    var playType: Int = 0
    var incr: Int = 0
    var total: Long = 0

    fun parseProto(proto: SmGatewayProto.ExpInfoProto): ExpInfo {
        playType = proto.playType
        incr = proto.incr
        total = proto.total
        return this
    }
}
