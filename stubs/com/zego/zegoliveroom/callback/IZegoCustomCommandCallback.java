package com.zego.zegoliveroom.callback;

/** Stand-in for the Zego live-room SDK's callback of this name: the result of sendCustomCommand. */
public interface IZegoCustomCommandCallback {
    void onSendCustomCommand(int stateCode, String roomID);
}
