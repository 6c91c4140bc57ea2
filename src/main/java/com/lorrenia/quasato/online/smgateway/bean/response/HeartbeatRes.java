/*
 * Wraps the gateway's heartbeat reply. The bytes go to the superclass constructor, parseData
 * decodes them as HeartbeatResponse, and getBaseResponse returns the embedded base message. No
 * payload field is kept, so any result is read from superclass state.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;

public class HeartbeatRes extends SMGatewayResponse<GatewayProto.HeartbeatResponse> {


    /**
     * Create response from byte array
     *
     * @param data bytes from gateway
     * @throws InvalidProtocolBufferException thrown if pb is wrong.
     */
    public HeartbeatRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.HeartbeatResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        // parseFrom throws InvalidProtocolBufferException on malformed bytes, and this method
        // passes it on.
        return GatewayProto.HeartbeatResponse.parseFrom(data);
    }

    @Override
    protected void handleResponseData(GatewayProto.HeartbeatResponse dataProto) throws InvalidProtocolBufferException {

    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.HeartbeatResponse dataProto) {
        return dataProto.getBase();
    }

    @Override
    public String toString() {
        return super.toString() + "HeartbeatRes{}";
    }
}
