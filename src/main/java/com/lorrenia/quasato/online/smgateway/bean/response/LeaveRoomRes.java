/*
 * Wraps the gateway's leave-room reply. The inherited constructor parses the bytes and copies the
 * base return code into retCode, and no other reply data is kept.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;

public class LeaveRoomRes extends SMGatewayResponse<GatewayProto.LeaveRoomResponse> {

    public LeaveRoomRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.LeaveRoomResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.LeaveRoomResponse.parseFrom(data);
    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.LeaveRoomResponse response) {
        return response.getBase();
    }

    @Override
    public String toString() {
        return super.toString() + "LeaveRoomRes{}";
    }

    /**
     * Empty by design of the base template: there is nothing beyond retCode to store, but the
     * abstract hook must still be implemented.
     */
    @Override
    protected void handleResponseData(GatewayProto.LeaveRoomResponse response) throws InvalidProtocolBufferException {

    }
}
