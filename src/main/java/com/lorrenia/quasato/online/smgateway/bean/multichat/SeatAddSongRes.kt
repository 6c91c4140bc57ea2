/*
 * Decodes the gateway's reply to a seat add-song request into a KTVSeatAddSongResponse and gives
 * its base status to SMGatewayResponse.
 */
package com.lorrenia.quasato.online.smgateway.bean.multichat

import com.lorrenia.framework.smgateway.proto.GatewayProto
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse

class SeatAddSongRes(data: ByteArray?) :
    SMGatewayResponse<GatewayProto.KTVSeatAddSongResponse>(data) {
    override fun parseData(data: ByteArray?): GatewayProto.KTVSeatAddSongResponse =
        GatewayProto.KTVSeatAddSongResponse.parseFrom(data)

    override fun getBaseResponse(response: GatewayProto.KTVSeatAddSongResponse?): GatewayProto.BaseResponse? {
        return response?.base
    }

    /**
     * Reads no payload fields, so callers get only the base status from this reply.
     */
    override fun handleResponseData(response: GatewayProto.KTVSeatAddSongResponse?) {

    }
}
