/*
 * Decodes the reply to joining a seat turntable and gives its base status to SMGatewayResponse.
 * toString labels the reply type.
 */
package com.lorrenia.quasato.online.smgateway.bean.response

import com.lorrenia.framework.smgateway.proto.GatewayProto
import com.lorrenia.framework.smgateway.proto.GatewayProto.KTVSeatTurntableJoinResponse

class JoinTurntableRes(data: ByteArray?) :
    SMGatewayResponse<KTVSeatTurntableJoinResponse>(data) {

    override fun parseData(data: ByteArray): KTVSeatTurntableJoinResponse {
        return KTVSeatTurntableJoinResponse.parseFrom(data)
    }

    /**
     * Reads no payload fields.
     */
    override fun handleResponseData(response: KTVSeatTurntableJoinResponse) {
    }

    override fun getBaseResponse(response: KTVSeatTurntableJoinResponse): GatewayProto.BaseResponse {
        return response.base
    }

    override fun toString(): String {
        // Appends only a fixed label to the base text; no response fields appear in it.
        return super.toString() + "KTVSeatTurntableJoinResponse{}"
    }
}
