/*
 * Decodes the reply to closing a seat turntable and gives its base status to SMGatewayResponse.
 * toString labels the reply type.
 */
package com.lorrenia.quasato.online.smgateway.bean.response

import com.lorrenia.framework.smgateway.proto.GatewayProto
import com.lorrenia.framework.smgateway.proto.GatewayProto.KTVSeatTurntableCloseResponse

class CloseTurntableRes(data: ByteArray?) :
    SMGatewayResponse<KTVSeatTurntableCloseResponse>(data) {

    override fun parseData(data: ByteArray): KTVSeatTurntableCloseResponse = KTVSeatTurntableCloseResponse.parseFrom(data)

    /**
     * Reads no payload fields.
     */
    override fun handleResponseData(response: KTVSeatTurntableCloseResponse) {
    }

    override fun getBaseResponse(response: KTVSeatTurntableCloseResponse): GatewayProto.BaseResponse =
        response.base

    override fun toString(): String {
        // Appends only a fixed label to the base text; no response fields appear in it.
        return super.toString() + "KTVSeatTurntableCloseResponse{}"
    }
}
