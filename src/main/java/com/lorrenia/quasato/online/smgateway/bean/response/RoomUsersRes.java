/*
 * Decodes the room-member polling reply into a count, a refresh time, starlight and a list of
 * members, each converted to a UserInfo. Because this reply comes from polling, log2File is
 * overridden so each reply writes only a short summary under its own tag instead of the full
 * toString with every user.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.log.AppLogger;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.framework.smgateway.proto.SmGatewayCommonProto;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RoomUsersRes extends SMGatewayResponse<GatewayProto.RoomUsersResponse> {
    /**
     * These fields are filled during the superclass constructor, before this class's field
     * initializers would run, so none of them may be given an initializer.
     */
    public long count;
    public long reflushTime;
    public long starlight;
    public List<UserInfo> userList;

    public RoomUsersRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.RoomUsersResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.RoomUsersResponse.parseFrom(data);
    }

    @Override
    protected void handleResponseData(GatewayProto.RoomUsersResponse proto) throws InvalidProtocolBufferException {
        this.count = proto.getCount();
        this.reflushTime = proto.getReflushTime();
        this.starlight = proto.getStarlight();

        // A fresh list is built on every parse, so userList is empty rather than null when the
        // reply has no members. Its order follows the reply's.
        userList = new ArrayList<>();

        List<SmGatewayCommonProto.UserInfoProto> protoUserList = proto.getUserList();
        if (protoUserList != null && protoUserList.size() > 0) {
            for (SmGatewayCommonProto.UserInfoProto protoItem : protoUserList) {
                userList.add(new UserInfo().parseProto(protoItem));
            }
        }
    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.RoomUsersResponse response) {
        return response.getBase();
    }

    @Override
    protected void log2File() {
        // 轮询结果只打印摘要，不含用户列表
        if (AppLogger.isEnabled()) {
            // The summary rebuilds the base part by hand, leaving out msg and the user list. The
            // full detail stays available through toString.
            String responseSummary = "SMGatewayResponse{retCode=" + retCode + "}" + "RoomUsersRes{" +
                    "count=" + count +
                    ", reflushTime=" + reflushTime +
                    ", starlight=" + starlight +
                    '}';

            AppLogger.log("RoomUsersPolling", "parse response proto: " + responseSummary);
        }
    }

    @Override
    public String toString() {
        return super.toString() + "RoomUsersRes{" +
                "count=" + count +
                ", reflushTime=" + reflushTime +
                ", userList=" + userList +
                ", starlight=" + starlight +
                '}';
    }
}
