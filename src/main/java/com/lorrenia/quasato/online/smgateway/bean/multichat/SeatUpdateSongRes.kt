/*
 * Decodes the gateway's reply to a seat update-song request into a KTVSeatUpdateSongResponse and
 * gives its base status to SMGatewayResponse.
 */
package com.lorrenia.quasato.online.smgateway.bean.multichat

import com.lorrenia.framework.smgateway.proto.GatewayProto
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse

class SeatUpdateSongRes(data: ByteArray?) :
    SMGatewayResponse<GatewayProto.KTVSeatUpdateSongResponse>(data) {
    override fun parseData(data: ByteArray?): GatewayProto.KTVSeatUpdateSongResponse =
        GatewayProto.KTVSeatUpdateSongResponse.parseFrom(data)

    override fun getBaseResponse(response: GatewayProto.KTVSeatUpdateSongResponse?): GatewayProto.BaseResponse? {
        return response?.base
    }

    /**
     * Reads no payload fields, so callers get only the base status from this reply.
     */
    override fun handleResponseData(response: GatewayProto.KTVSeatUpdateSongResponse?) {

    }
}
