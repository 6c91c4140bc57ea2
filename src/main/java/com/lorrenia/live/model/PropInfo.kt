package com.lorrenia.live.model

import com.lorrenia.framework.smgateway.proto.SmGatewayProto

/**
 * A prop sent in a room: its kind, count and art.
 */
class PropInfo {
    var type: Int = 0
    var count: Int = 1
    var iconUrl: String? = null
    var svgaUrl: String? = null

    fun parseProto(proto: SmGatewayProto.PropProto): PropInfo {
        type = proto.type
        count = proto.count
        iconUrl = proto.iconUrl
        svgaUrl = proto.svgaUrl
        return this
    }
}
