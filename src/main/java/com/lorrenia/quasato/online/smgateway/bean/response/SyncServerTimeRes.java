/*
 * Decodes the server time-sync reply, storing currentTime and currentTimeMillis alongside the base
 * return code. With no toString override, the inherited log line shows only retCode and msg, not
 * the two times.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;

public class SyncServerTimeRes extends SMGatewayResponse<GatewayProto.SyncServerTimeResponse> {
    public long currentTime;
    public long currentTimeMillis;

    public SyncServerTimeRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.SyncServerTimeResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.SyncServerTimeResponse.parseFrom(data);
    }

    @Override
    protected void handleResponseData(GatewayProto.SyncServerTimeResponse proto) throws InvalidProtocolBufferException {
        // Both values are copied exactly as received, with no unit conversion or comparison
        // against the local clock.
        this.currentTime = proto.getCurrentTime();
        this.currentTimeMillis = proto.getCurrentTimeMillis();
    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.SyncServerTimeResponse response) {
        return response.getBase();
    }
}
