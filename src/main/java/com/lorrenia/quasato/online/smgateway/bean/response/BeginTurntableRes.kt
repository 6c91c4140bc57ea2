/*
 * Decodes the reply to starting a seat turntable and gives its base status to SMGatewayResponse.
 * toString labels the reply type.
 */
package com.lorrenia.quasato.online.smgateway.bean.response

import com.lorrenia.framework.smgateway.proto.GatewayProto
import com.lorrenia.framework.smgateway.proto.GatewayProto.KTVSeatTurntableBeginResponse

class BeginTurntableRes(data: ByteArray?) :
    SMGatewayResponse<KTVSeatTurntableBeginResponse>(data) {

    override fun parseData(data: ByteArray): KTVSeatTurntableBeginResponse = KTVSeatTurntableBeginResponse.parseFrom(data)

    /**
     * Reads no payload fields.
     */
    override fun handleResponseData(response: KTVSeatTurntableBeginResponse) {
    }

    override fun getBaseResponse(response: KTVSeatTurntableBeginResponse): GatewayProto.BaseResponse =
        response.base

    override fun toString(): String {
        // Appends only a fixed label to the base text; no response fields appear in it.
        return super.toString() + "KTVSeatTurntableBeginResponse{}"
    }
}
