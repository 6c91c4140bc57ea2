/*
 * Decodes the gateway's reply to a seat auto-play request into a KTVSeatAutoPlayResponse and gives
 * its base status to SMGatewayResponse.
 */
package com.lorrenia.quasato.online.smgateway.bean.multichat

import com.lorrenia.framework.smgateway.proto.GatewayProto
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse

class SeatAutoPlayRes(data: ByteArray?) :
    SMGatewayResponse<GatewayProto.KTVSeatAutoPlayResponse>(data) {
    override fun parseData(data: ByteArray?): GatewayProto.KTVSeatAutoPlayResponse {
        return GatewayProto.KTVSeatAutoPlayResponse.parseFrom(data)
    }

    override fun getBaseResponse(response: GatewayProto.KTVSeatAutoPlayResponse?): GatewayProto.BaseResponse? {
        // Null only when response itself is null; an unset base field still comes back as
        // protobuf's default BaseResponse.
        return response?.base
    }

    override fun handleResponseData(response: GatewayProto.KTVSeatAutoPlayResponse?) {

    }
}
