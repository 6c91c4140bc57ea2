/*
 * Wraps the gateway's reply to a chorus application. The bytes go to the superclass constructor,
 * parseData decodes them as ApplyChorusResponse, and getBaseResponse returns its base message.
 * handleResponseData keeps nothing from the payload, so the outcome is read from superclass state
 * only.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;

/**
 * Apply chorus response
 */

public class ApplyChorusRes extends SMGatewayResponse<GatewayProto.ApplyChorusResponse> {


    /**
     * Create response from byte array
     *
     * @param data bytes from gateway
     * @throws InvalidProtocolBufferException thrown if pb is wrong.
     */
    public ApplyChorusRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.ApplyChorusResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        // parseFrom throws InvalidProtocolBufferException on bytes that are not a valid message,
        // and this method passes it on.
        return GatewayProto.ApplyChorusResponse.parseFrom(data);
    }

    @Override
    protected void handleResponseData(GatewayProto.ApplyChorusResponse dataProto) throws InvalidProtocolBufferException {

    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.ApplyChorusResponse dataProto) {
        return dataProto.getBase();
    }

    @Override
    public String toString() {
        return super.toString() + "ApplyChorusRes{}";
    }
}
