/*
 * Public listener for these multi-room events: kick-out, disconnect, reconnect and temporary
 * break, stream and extra-info updates, received room, big-room and reliable messages, reliable
 * message info updates, received custom commands, user updates and online count. Compared with the
 * native callback interface in ZegoMultiRoomJNI, it has no login, send-result, get-result or relay
 * notifications, and its stream callbacks likewise carry no seq.
 */
package com.zego.zegomultiroom.callback;

import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoReliableMessage;
import com.zego.zegoliveroom.entity.ZegoReliableMessageInfo;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUserState;

public interface IZegoMultiRoomCallback {

    void onKickOutMultiRoom(int reason, String roomId, String customReason);

    void onMultiRoomDisconnect(int errorCode, String roomId);

    void onMultiRoomReconnect(int errorCode, String roomId);

    void onMultiRoomTempBroken(int errorCode, String roomId);

    void onMultiRoomStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomId);

    void onMultiRoomStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomId);

    void onRecvMultiRoomMessage(String roomId, ZegoRoomMessage[] messages);

    void onRecvMultiRoomBigRoomMessage(String roomId, ZegoBigRoomMessage[] messages);

    void onRecvMultiRoomReliableMessage(String roomId, ZegoReliableMessage message);

    void onUpdateMultiRoomReliableMessageInfo(String roomId, ZegoReliableMessageInfo[] messageInfos);

    void onRecvMultiRoomCustomCommand(String roomId, String from, String command, String seq);

    void onMultiRoomUserUpdate(ZegoUserState[] userlist, int roomListType);

    void onMultiRoomUpdateOnlineCount(String roomId, int totalCount);
}
