/*
 * Decodes the gateway's pre-join-room reply into a PreJoinRoomResponse and gives its base status
 * to SMGatewayResponse.
 */
package com.lorrenia.quasato.online.smgateway.bean.response

import com.lorrenia.framework.smgateway.proto.GatewayProto

class PreJoinRoomRes(data: ByteArray?) :
    SMGatewayResponse<GatewayProto.PreJoinRoomResponse>(data) {
    override fun parseData(data: ByteArray?): GatewayProto.PreJoinRoomResponse =
        GatewayProto.PreJoinRoomResponse.parseFrom(data)

    /**
     * Reads no payload fields, so callers get only the base status from this reply.
     */
    override fun handleResponseData(response: GatewayProto.PreJoinRoomResponse?) {
    }

    override fun getBaseResponse(response: GatewayProto.PreJoinRoomResponse): GatewayProto.BaseResponse {
        return response.base
    }
}
