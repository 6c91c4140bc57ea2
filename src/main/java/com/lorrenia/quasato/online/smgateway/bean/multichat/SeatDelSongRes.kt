/*
 * Decodes the gateway's reply to a seat delete-song request into a KTVSeatDelSongResponse and
 * gives its base status to SMGatewayResponse.
 */
package com.lorrenia.quasato.online.smgateway.bean.multichat

import com.lorrenia.framework.smgateway.proto.GatewayProto
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse

class SeatDelSongRes(data: ByteArray?) :
    SMGatewayResponse<GatewayProto.KTVSeatDelSongResponse>(data) {
    /**
     * parseFrom throws InvalidProtocolBufferException when the bytes are not a valid message.
     */
    override fun parseData(data: ByteArray?): GatewayProto.KTVSeatDelSongResponse =
        GatewayProto.KTVSeatDelSongResponse.parseFrom(data)

    override fun getBaseResponse(response: GatewayProto.KTVSeatDelSongResponse?): GatewayProto.BaseResponse? {
        return response?.base
    }

    override fun handleResponseData(response: GatewayProto.KTVSeatDelSongResponse?) {

    }
}
