/*
 * Barrage message: it parses a RoomBarrageProto, copies the sender, room, type, gift and text
 * fields, and resolves the sender's UserInfo through SmGatewayManager.
 */
package com.lorrenia.quasato.online.smgateway.bean.incrsync;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.SmGatewayProto;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.smgateway.bean.DecoInfo;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

/**
 * BarrageProto 弹幕
 */
public class IncrSyncRoomBarrage extends IncrSyncData<SmGatewayProto.RoomBarrageProto> {

    /**
     * Values for barrageType; the code here only stores the number and never checks it against
     * these constants.
     */
    public interface BarrageType {
        int NORMAL = 0;
        /**
         * 系统消息
         */
        int SYSTEM = 1;
        /**
         * 全局系统消息
         */
        int GLOBAL_SYSTEM = 2;
    }

    /**
     * Values for msgType; its NORMAL is 1 while BarrageType.NORMAL is 0, so the two sets must not
     * be mixed.
     */
    public interface MsgType {
        int NORMAL = 1;
    }

    public long fromUid;//发送用户
    public long fromRoomId;//用户所在房间
    public int barrageType;//消息类型，0 普通  1系统消息  2 全局系统消息
    public int giftId;//礼物id
    public String msg;//消息文本
    public int msgType;//消息类型
    public String fromNickName;//昵称

    /**
     * Stays null when the proto carries no deco info.
     */
    public DecoInfo decoInfo;

    public UserInfo userInfo;

    public IncrSyncRoomBarrage(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected SmGatewayProto.RoomBarrageProto parseData(byte[] data) throws InvalidProtocolBufferException {
        return SmGatewayProto.RoomBarrageProto.parseFrom(data);
    }

    @Override
    protected void handleIncrSyncData(SmGatewayProto.RoomBarrageProto barrageProto) throws InvalidProtocolBufferException {
        fromUid = barrageProto.getFromUid();
        fromRoomId = barrageProto.getFromRoomId();
        barrageType = barrageProto.getBarrageType();
        giftId = barrageProto.getGiftId();
        msg = barrageProto.getMsg();
        msgType = barrageProto.getMsgType();
        fromNickName = barrageProto.getFromNickName();
        // hasDecoInfo guards the parse, so a message without deco info leaves decoInfo null
        // instead of holding an object with default values.
        if (barrageProto.hasDecoInfo()) {
            decoInfo = new DecoInfo().parseProto(barrageProto.getDecoInfo());
        }

        // Runs last so the lookup uses the fromUid and fromNickName just copied from this message.
        userInfo = SmGatewayManager.getInstance().getUserInfo(fromUid, fromNickName);
    }

    @Override
    public String toString() {
        // Prefixed with the base toString, so a log line reads
        // IncrSyncData{}IncrSyncRoomBarrage{...}.
        return super.toString() + "IncrSyncRoomBarrage{" +
                "fromUid=" + fromUid +
                ", fromRoomId=" + fromRoomId +
                ", barrageType=" + barrageType +
                ", giftId=" + giftId +
                ", msg='" + msg + '\'' +
                ", msgType=" + msgType +
                ", fromNickName='" + fromNickName + '\'' +
                ", decoInfo=" + decoInfo +
                ", userInfo=" + userInfo +
                '}';
    }
}
