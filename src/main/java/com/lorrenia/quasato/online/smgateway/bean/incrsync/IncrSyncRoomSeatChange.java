/*
 * Seat change message: it parses a RoomSeatChangeProto, copies the change type, seat number,
 * operator, target, starlight count and both nicknames into public fields, and the result can be
 * cloned.
 */
package com.lorrenia.quasato.online.smgateway.bean.incrsync;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.SmGatewayProto;

/**
 * SeatChangeProto 座位变更
 */
public class IncrSyncRoomSeatChange extends IncrSyncData<SmGatewayProto.RoomSeatChangeProto> implements Cloneable {

    public int type;// 变更类型
    public int seatId;// 座位号
    public long opUid;// 操作者ID
    public long targetUid;// 对象ID
    public long startLight;// 流星数
    public String opUserName;//操作者昵称
    public String targetUserName;//目标人昵称

    public IncrSyncRoomSeatChange(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected SmGatewayProto.RoomSeatChangeProto parseData(byte[] data) throws InvalidProtocolBufferException {
        return SmGatewayProto.RoomSeatChangeProto.parseFrom(data);
    }

    @Override
    protected void handleIncrSyncData(SmGatewayProto.RoomSeatChangeProto proto) throws InvalidProtocolBufferException {
        // Fields are copied one by one with no validation; seatId and type keep whatever the proto
        // sent.
        seatId = proto.getSeatId();
        opUid = proto.getOpUid();
        targetUid = proto.getTargetUid();
        startLight = proto.getStartLight();
        type = proto.getType();
        opUserName = proto.getOpUserName();
        targetUserName = proto.getTargetUserName();
    }

    /**
     * Object.clone makes a shallow copy; every field is a primitive or an immutable String, so the
     * copy shares nothing that can be changed through the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        // Unlike the other messages it leaves out the base toString prefix, so logged lines begin
        // with IncrSyncRoomSeatChange{.
        return "IncrSyncRoomSeatChange{" +
                "type=" + type +
                ", seatId=" + seatId +
                ", opUid=" + opUid +
                ", targetUid=" + targetUid +
                ", startLight=" + startLight +
                ", opUserName=" + opUserName +
                ", targetUserName=" + targetUserName +
                '}';
    }
}
