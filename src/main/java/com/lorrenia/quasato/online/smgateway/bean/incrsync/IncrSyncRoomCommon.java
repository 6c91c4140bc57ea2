/*
 * General-purpose room message that carries only a type string and a content string, both copied
 * straight from a RoomCommonProto.
 */
package com.lorrenia.quasato.online.smgateway.bean.incrsync;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.SmGatewayProto;

/**
 * CommonProto  通用消息
 */
public class IncrSyncRoomCommon extends IncrSyncData<SmGatewayProto.RoomCommonProto> {

    /**
     * Free-form tag and payload; this class neither checks type nor parses content, so their
     * meaning is left to whoever reads them.
     */
    public String type;
    public String content;

    public IncrSyncRoomCommon(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected SmGatewayProto.RoomCommonProto parseData(byte[] data) throws InvalidProtocolBufferException {
        return SmGatewayProto.RoomCommonProto.parseFrom(data);
    }

    @Override
    protected void handleIncrSyncData(SmGatewayProto.RoomCommonProto proto) throws InvalidProtocolBufferException {
        type = proto.getType();
        content = proto.getContent();
    }

    @Override
    public String toString() {
        // Prefixed with the base toString, like the other messages.
        return super.toString() + "IncrSyncRoomCommon{" +
                "type='" + type + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
