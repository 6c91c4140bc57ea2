package com.zego.zegoliveroom.callback;

/** Stand-in for the Zego live-room SDK's callback of this name: the result of adding or deleting a publish target. */
public interface IZegoUpdatePublishTargetCallback {
    void onUpdatePublishTargetState(int stateCode, String streamID);
}
