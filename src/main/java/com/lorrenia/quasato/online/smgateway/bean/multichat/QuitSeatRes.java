/*
 * Wraps the gateway's reply to a quit-seat request. The bytes go to the superclass constructor,
 * parseData decodes them as SeatOperationResponse, and getBaseResponse returns its base message.
 * No payload field is copied out, so only the superclass state carries the outcome.
 */
package com.lorrenia.quasato.online.smgateway.bean.multichat;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse;

public class QuitSeatRes extends SMGatewayResponse<GatewayProto.SeatOperationResponse> {


    /**
     * Create response from byte array
     *
     * @param data bytes from gateway
     * @throws InvalidProtocolBufferException thrown if pb is wrong.
     */
    public QuitSeatRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.SeatOperationResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        // parseFrom throws InvalidProtocolBufferException on malformed bytes, and this method
        // passes it on.
        return GatewayProto.SeatOperationResponse.parseFrom(data);
    }

    /**
     * Empty, so a successful parse adds no fields to this object.
     */
    @Override
    protected void handleResponseData(GatewayProto.SeatOperationResponse dataProto) throws InvalidProtocolBufferException {

    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.SeatOperationResponse dataProto) {
        return dataProto.getBase();
    }

    @Override
    public String toString() {
        return super.toString() + "CommonRes{}";
    }
}
