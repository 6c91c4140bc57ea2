/*
 * Wraps the gateway's modify-queue reply. Parsing and reading the base return code into retCode
 * happen in the superclass constructor, and that code is the only outcome exposed.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;

public class ModifyQueueRes extends SMGatewayResponse<GatewayProto.ModifyQueueResponse> {

    public ModifyQueueRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.ModifyQueueResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.ModifyQueueResponse.parseFrom(data);
    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.ModifyQueueResponse response) {
        return response.getBase();
    }

    @Override
    public String toString() {
        return super.toString() + "ModifyQueueRes{}";
    }

    /**
     * Left empty because no reply fields are stored. If fields are added later, they must have no
     * initializers, since this method runs during the superclass constructor.
     */
    @Override
    protected void handleResponseData(GatewayProto.ModifyQueueResponse response) throws InvalidProtocolBufferException {

    }
}
