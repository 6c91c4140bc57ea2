/*
 * Wraps the gateway's reply to a singer-status update and keeps only the base return code, which
 * the superclass constructor stores in retCode. No other reply data is read.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;

public class UpdateSingerStatusRes extends SMGatewayResponse<GatewayProto.UpdateSingerStatusResponse> {

    public UpdateSingerStatusRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.UpdateSingerStatusResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.UpdateSingerStatusResponse.parseFrom(data);
    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.UpdateSingerStatusResponse response) {
        return response.getBase();
    }

    @Override
    public String toString() {
        // Log lines for this reply carry the label UpdateQueueStatusRes rather than this class's
        // name, so search the logs by that label.
        return super.toString() + "UpdateQueueStatusRes{}";
    }

    @Override
    protected void handleResponseData(GatewayProto.UpdateSingerStatusResponse proto) throws InvalidProtocolBufferException {

    }
}
