/*
 * Wraps the gateway's reply to a join-queue request. The bytes go to the superclass constructor,
 * parseData decodes them as JoinQueueResponse, and getBaseResponse returns the embedded base
 * message. No payload field is kept, so the outcome is read only through the superclass.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;

public class JoinQueueRes extends SMGatewayResponse<GatewayProto.JoinQueueResponse> {


    /**
     * Create response from byte array
     *
     * @param data bytes from gateway
     * @throws InvalidProtocolBufferException thrown if pb is wrong.
     */
    public JoinQueueRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.JoinQueueResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        // parseFrom throws InvalidProtocolBufferException on malformed bytes, and this method
        // passes it on.
        return GatewayProto.JoinQueueResponse.parseFrom(data);
    }

    @Override
    protected void handleResponseData(GatewayProto.JoinQueueResponse dataProto) throws InvalidProtocolBufferException {

    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.JoinQueueResponse dataProto) {
        return dataProto.getBase();
    }

    @Override
    public String toString() {
        return super.toString() + "JoinQueueRes{}";
    }
}
