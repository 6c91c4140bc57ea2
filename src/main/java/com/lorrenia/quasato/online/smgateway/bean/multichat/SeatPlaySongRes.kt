/*
 * Decodes the gateway's reply to a seat play-song request into a KTVSeatPlaySongResponse and gives
 * its base status to SMGatewayResponse.
 */
package com.lorrenia.quasato.online.smgateway.bean.multichat

import com.lorrenia.framework.smgateway.proto.GatewayProto
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse

class SeatPlaySongRes(data: ByteArray?) :
    SMGatewayResponse<GatewayProto.KTVSeatPlaySongResponse>(data) {
    override fun parseData(data: ByteArray?): GatewayProto.KTVSeatPlaySongResponse {
        return GatewayProto.KTVSeatPlaySongResponse.parseFrom(data)
    }

    override fun getBaseResponse(response: GatewayProto.KTVSeatPlaySongResponse?): GatewayProto.BaseResponse? {
        return response?.base
    }

    /**
     * Reads no payload fields, so callers get only the base status from this reply.
     */
    override fun handleResponseData(response: GatewayProto.KTVSeatPlaySongResponse?) {

    }
}
