/*
 * Room membership change: it parses a RoomUsersProto into a list of users who joined, a list of
 * users who left, and the current online count. Each proto user becomes a UserInfo through
 * parseProto. Unlike the other messages, it writes nothing to the debug log.
 */
package com.lorrenia.quasato.online.smgateway.bean.incrsync;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.SmGatewayCommonProto;
import com.lorrenia.framework.smgateway.proto.SmGatewayProto;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * add_users(代表新进房间的用户）
 * remove_users（代表移除的用户）
 * online_users（在线人数）。
 */
public class IncrSyncRoomUsers extends IncrSyncData<SmGatewayProto.RoomUsersProto> {

    /**
     * Both lists are created fresh in handleIncrSyncData, so after construction they are empty
     * rather than null when the proto has no users.
     */
    public List<UserInfo> addUsers;
    public List<UserInfo> removeUsers;
    public int onlineUser;

    public IncrSyncRoomUsers(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected SmGatewayProto.RoomUsersProto parseData(byte[] data) throws InvalidProtocolBufferException {
        return SmGatewayProto.RoomUsersProto.parseFrom(data);
    }

    @Override
    protected void handleIncrSyncData(SmGatewayProto.RoomUsersProto proto) throws InvalidProtocolBufferException {
        addUsers = new ArrayList<>();
        List<SmGatewayCommonProto.UserInfoProto> addUsersList = proto.getAddUsersList();
        // The null and size checks only skip the loop; the empty list built above is kept either
        // way.
        if (addUsersList != null && addUsersList.size() > 0) {
            for (SmGatewayCommonProto.UserInfoProto addUser : addUsersList) {
                UserInfo info = new UserInfo();
                info.parseProto(addUser);
                addUsers.add(info);
            }
        }

        removeUsers = new ArrayList<>();
        List<SmGatewayCommonProto.UserInfoProto> removeUsersList = proto.getRemoveUsersList();
        if (removeUsersList != null && removeUsersList.size() > 0) {
            for (SmGatewayCommonProto.UserInfoProto rmUser : removeUsersList) {
                UserInfo info = new UserInfo();
                info.parseProto(rmUser);
                removeUsers.add(info);
            }
        }

        // The count comes straight from the proto and is not derived from the two lists.
        onlineUser = proto.getOnlineUser();

    }

    @Override
    public String toString() {
        // The label reads IncrSyncRoomUsersRes, not the class name.
        return super.toString() + "IncrSyncRoomUsersRes{" +
                "addUsers=" + addUsers +
                ", removeUsers=" + removeUsers +
                ", onlineUser=" + onlineUser +
                '}';
    }

    @Override
    protected void log2File() {
        // 用户变更不记录日志
    }
}
