/*
 * Wraps the gateway's quit-queue reply. Only the base return code is kept, read into retCode by
 * the superclass constructor through getBaseResponse.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;

public class QuitQueueRes extends SMGatewayResponse<GatewayProto.QuitQueueResponse> {

    public QuitQueueRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.QuitQueueResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.QuitQueueResponse.parseFrom(data);
    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.QuitQueueResponse response) {
        return response.getBase();
    }

    @Override
    public String toString() {
        return super.toString() + "QuitQueueRes{}";
    }

    /**
     * Empty because nothing but retCode is kept. The override exists only to satisfy the abstract
     * base method.
     */
    @Override
    protected void handleResponseData(GatewayProto.QuitQueueResponse proto) throws InvalidProtocolBufferException {

    }
}
