/*
 * Wraps the gateway's reply to sending a room message. Only the base return code is kept; the
 * superclass constructor reads it through getBaseResponse and stores it in retCode.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;

public class SendRoomMessageRes extends SMGatewayResponse<GatewayProto.SendRoomMessageResponse> {

    public SendRoomMessageRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.SendRoomMessageResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.SendRoomMessageResponse.parseFrom(data);
    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.SendRoomMessageResponse response) {
        return response.getBase();
    }

    @Override
    public String toString() {
        // This reply keeps no fields of its own, so its log line shows only the base retCode and
        // msg followed by an empty marker.
        return super.toString() + "SendRoomMessageRes{}";
    }

    @Override
    protected void handleResponseData(GatewayProto.SendRoomMessageResponse response) throws InvalidProtocolBufferException {

    }
}
