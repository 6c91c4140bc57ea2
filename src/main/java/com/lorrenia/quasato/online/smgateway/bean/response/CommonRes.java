/*
 * Wraps a gateway reply whose payload is a CommonResponse. The bytes go to the superclass
 * constructor, parseData decodes them, and getBaseResponse returns the embedded base message. No
 * payload field is kept, so callers read the result only through the superclass.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;

public class CommonRes extends SMGatewayResponse<GatewayProto.CommonResponse> {


    /**
     * Create response from byte array
     *
     * @param data bytes from gateway
     * @throws InvalidProtocolBufferException thrown if pb is wrong.
     */
    public CommonRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.CommonResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        // parseFrom throws InvalidProtocolBufferException on malformed bytes, and this method
        // passes it on.
        return GatewayProto.CommonResponse.parseFrom(data);
    }

    @Override
    protected void handleResponseData(GatewayProto.CommonResponse dataProto) throws InvalidProtocolBufferException {

    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.CommonResponse dataProto) {
        return dataProto.getBase();
    }

    @Override
    public String toString() {
        return super.toString() + "CommonRes{}";
    }
}
