/*
 * Decodes a seat turntable status reply and turns its turntableStatus message into a
 * TurntableStatus. The base status goes to SMGatewayResponse.
 */
package com.lorrenia.quasato.online.smgateway.bean.response

import com.lorrenia.framework.smgateway.proto.GatewayProto
import com.lorrenia.quasato.online.smgateway.bean.turntable.TurntableStatus

class TurntableStatusRes(data: ByteArray?) :
    SMGatewayResponse<GatewayProto.KTVSeatTurntableStatusResponse>(data) {

    /**
     * Stays null when handleResponseData receives a null response.
     */
    var turntableStatus: TurntableStatus? = null

    override fun parseData(data: ByteArray?): GatewayProto.KTVSeatTurntableStatusResponse =
        GatewayProto.KTVSeatTurntableStatusResponse.parseFrom(data)

    override fun getBaseResponse(response: GatewayProto.KTVSeatTurntableStatusResponse): GatewayProto.BaseResponse {
        return response.base
    }

    override fun handleResponseData(response: GatewayProto.KTVSeatTurntableStatusResponse?) {
        // The protobuf getter returns a default message when the field is unset, so proto is null
        // only when response is null.
        val proto = response?.turntableStatus
        if (proto != null) {
            // TurntableStatus.parseProto does the field conversion; its result replaces any
            // earlier value.
            turntableStatus = TurntableStatus().parseProto(proto)
        }
    }
}
