/*
 * Wraps the gateway's reply to kicking a room user. Only the return code is kept, read into
 * retCode from the reply's base part while the superclass constructor runs.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;

public class KickRoomUserRes extends SMGatewayResponse<GatewayProto.KickRoomUserResponse> {

    public KickRoomUserRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.KickRoomUserResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.KickRoomUserResponse.parseFrom(data);
    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.KickRoomUserResponse response) {
        return response.getBase();
    }

    @Override
    public String toString() {
        // The logged text is the base retCode and msg followed by an empty marker, since this
        // reply keeps no fields of its own.
        return super.toString() + "KickRoomUserRes{}";
    }

    @Override
    protected void handleResponseData(GatewayProto.KickRoomUserResponse proto) throws InvalidProtocolBufferException {

    }
}
