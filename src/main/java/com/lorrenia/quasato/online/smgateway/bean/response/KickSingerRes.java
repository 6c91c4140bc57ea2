/*
 * Wraps the gateway's kick-singer reply. The superclass constructor parses it and stores the base
 * return code in retCode, which is the only result a caller can read.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;

public class KickSingerRes extends SMGatewayResponse<GatewayProto.KickSingerResponse> {

    public KickSingerRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.KickSingerResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.KickSingerResponse.parseFrom(data);
    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.KickSingerResponse response) {
        return response.getBase();
    }

    @Override
    public String toString() {
        return super.toString() + "KickSingerRes{}";
    }

    /**
     * Nothing is copied here, so a caller can tell success from failure only through retCode.
     */
    @Override
    protected void handleResponseData(GatewayProto.KickSingerResponse proto) throws InvalidProtocolBufferException {

    }
}
