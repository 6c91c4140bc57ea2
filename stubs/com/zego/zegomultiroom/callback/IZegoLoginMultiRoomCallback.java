package com.zego.zegomultiroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

/** Stand-in for the Zego multi-room SDK's log-in result: the state (0 logged in) and the room's streams. */
public interface IZegoLoginMultiRoomCallback {
    void onLoginMultiRoom(int stateCode, ZegoStreamInfo[] streamList);
}
