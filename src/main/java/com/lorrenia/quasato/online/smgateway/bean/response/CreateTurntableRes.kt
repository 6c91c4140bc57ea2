/*
 * Decodes the reply to creating a seat turntable and gives its base status to SMGatewayResponse.
 * toString labels the reply type.
 */
package com.lorrenia.quasato.online.smgateway.bean.response

import com.lorrenia.framework.smgateway.proto.GatewayProto
import com.lorrenia.framework.smgateway.proto.GatewayProto.KTVSeatTurntableCreateResponse

class CreateTurntableRes(data: ByteArray?) :
    SMGatewayResponse<KTVSeatTurntableCreateResponse>(data) {

    override fun parseData(data: ByteArray): KTVSeatTurntableCreateResponse {
        return KTVSeatTurntableCreateResponse.parseFrom(data)
    }

    /**
     * Reads no payload fields.
     */
    override fun handleResponseData(response: KTVSeatTurntableCreateResponse) {
    }

    override fun getBaseResponse(response: KTVSeatTurntableCreateResponse): GatewayProto.BaseResponse {
        return response.base
    }

    override fun toString(): String {
        // Appends only a fixed label to the base text; no response fields appear in it.
        return super.toString() + "KTVSeatTurntableCreateResponse{}"
    }
}
