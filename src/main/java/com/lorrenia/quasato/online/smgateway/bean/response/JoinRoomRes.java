/*
 * Decodes the gateway's join-room reply into public fields. The base constructor parses the bytes
 * with parseData and reads the return code through getBaseResponse. It then calls
 * handleResponseData, which copies the token, balances, room mode, online count, flags, optional
 * user info and HTTP gateway address, and finally logs toString.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.framework.smgateway.proto.SmGatewayCommonProto;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

/**
 * 加入房间
 */
public class JoinRoomRes extends SMGatewayResponse<GatewayProto.JoinRoomResponse> {

    /**
     * These fields are set from inside the superclass constructor, before this class's own field
     * initializers run. Adding an initializer to any of them would overwrite the parsed value.
     */
    public String token;
    public long gold;
    public long starlight;
    public int roomMode;
    public int onlineUser;

    public int showFlag;
    public int giftChallengeStatus;
    public UserInfo userInfo;
    // http gateway 网关
    public String httpGateway;

    public JoinRoomRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.JoinRoomResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.JoinRoomResponse.parseFrom(data);
    }

    @Override
    protected void handleResponseData(GatewayProto.JoinRoomResponse proto) throws InvalidProtocolBufferException {
        this.token = proto.getToken();
        this.starlight = proto.getStarlight();
        this.roomMode = proto.getRoomMode();
        this.onlineUser = proto.getOnlineUser();

        this.gold = proto.getGold();
        this.showFlag = proto.getShowFlag();

        // userInfo stays null when the reply carries no user info, so callers must check it before
        // use.
        if (proto.hasUserInfo()) {
            SmGatewayCommonProto.UserInfoProto protoUserInfo = proto.getUserInfo();
            this.userInfo = new UserInfo().parseProto(protoUserInfo);
        }

        this.httpGateway = proto.getHttpGateway();
        this.giftChallengeStatus = proto.getGiftChallengeStatus();
    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.JoinRoomResponse response) {
        return response.getBase();
    }

    @Override
    public String toString() {
        // This text is what log2File writes, and it leaves out gold, onlineUser and showFlag.
        return super.toString() + "JoinRoomRes{" +
                "token='" + token + '\'' +
                ", starlight=" + starlight +
                ", roomMode=" + roomMode +
                ", userInfo=" + userInfo +
                ", httpGateway=" + httpGateway +
                ", giftChallengeStatus=" + giftChallengeStatus +
                '}';
    }
}
