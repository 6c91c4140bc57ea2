package com.zego.zegomultiroom.callback;

import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoReliableMessage;
import com.zego.zegoliveroom.entity.ZegoReliableMessageInfo;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUserState;

/** Stand-in for the Zego multi-room SDK's room callback: what a second room (a PK peer's) reports. */
public interface IZegoMultiRoomCallback {
    void onKickOutMultiRoom(int reason, String roomID, String customReason);

    void onMultiRoomStreamUpdated(int type, ZegoStreamInfo[] streams, String roomID);

    void onMultiRoomStreamExtraInfoUpdated(ZegoStreamInfo[] streams, String roomID);

    void onMultiRoomUserUpdate(ZegoUserState[] users, int updateType);

    void onMultiRoomUpdateOnlineCount(String roomID, int onlineCount);

    void onRecvMultiRoomMessage(String roomID, ZegoRoomMessage[] messages);

    void onRecvMultiRoomBigRoomMessage(String roomID, ZegoBigRoomMessage[] messages);

    void onRecvMultiRoomCustomCommand(String userID, String userName, String content, String roomID);

    void onUpdateMultiRoomReliableMessageInfo(String roomID, ZegoReliableMessageInfo[] infos);

    void onRecvMultiRoomReliableMessage(String roomID, ZegoReliableMessage message);

    void onMultiRoomDisconnect(int errorCode, String roomID);

    void onMultiRoomReconnect(int errorCode, String roomID);

    void onMultiRoomTempBroken(int errorCode, String roomID);
}
