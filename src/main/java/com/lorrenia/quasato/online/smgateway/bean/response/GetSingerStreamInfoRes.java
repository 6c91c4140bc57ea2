/*
 * Decodes the gateway's singer stream info reply into three public fields: streamInfo as a string,
 * and streamType and roomMode as ints. parseData parses the bytes as GetSingerStreamInfoResponse,
 * getBaseResponse returns its base part, and handleResponseData does the copying.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;

public class GetSingerStreamInfoRes extends SMGatewayResponse<GatewayProto.GetSingerStreamInfoResponse> {
    /**
     * These fields stay unset until handleResponseData runs. They then hold the proto values
     * unchanged, with no mapping to named constants.
     */
    public String streamInfo;
    public int streamType;
    public int roomMode;

    /**
     * Create response from byte array
     *
     * @param data bytes from gateway
     * @throws InvalidProtocolBufferException thrown if pb is wrong.
     */
    public GetSingerStreamInfoRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.GetSingerStreamInfoResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.GetSingerStreamInfoResponse.parseFrom(data);
    }

    @Override
    protected void handleResponseData(GatewayProto.GetSingerStreamInfoResponse dataProto) throws InvalidProtocolBufferException {
        streamInfo = dataProto.getStreamInfo();
        streamType = dataProto.getStreamType();
        roomMode = dataProto.getRoomMode();
    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.GetSingerStreamInfoResponse dataProto) {
        return dataProto.getBase();
    }

    @Override
    public String toString() {
        // Prints only this class's three fields, not the superclass text.
        return "GetSingerStreamInfoRes{" +
                "streamInfo='" + streamInfo + '\'' +
                ", streamType=" + streamType +
                ", roomMode=" + roomMode +
                '}';
    }
}
