/*
 * Room mode change message: it parses a RoomModeChangeProto and keeps only its integer roomMode.
 */
package com.lorrenia.quasato.online.smgateway.bean.incrsync;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.SmGatewayProto;

/**
 * ModeChangeProto 模式变更
 */
public class IncrSyncRoomModeChange extends IncrSyncData<SmGatewayProto.RoomModeChangeProto> {

    /**
     * Raw mode number from the proto; no mapping or range check is applied here, and it keeps the
     * proto's default when the sender leaves the field unset.
     */
    public int roomMode;

    public IncrSyncRoomModeChange(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected SmGatewayProto.RoomModeChangeProto parseData(byte[] data) throws InvalidProtocolBufferException {
        return SmGatewayProto.RoomModeChangeProto.parseFrom(data);
    }

    @Override
    protected void handleIncrSyncData(SmGatewayProto.RoomModeChangeProto proto) throws InvalidProtocolBufferException {
        roomMode = proto.getRoomMode();
    }

    @Override
    public String toString() {
        // Prefixed with the base toString.
        return super.toString() + "IncrSyncRoomModeChange{" +
                "roomMode=" + roomMode +
                '}';
    }
}
