package com.zego.zegoliveroom.callback;

/** Stand-in for the Zego live-room SDK's callback of this name: the result of initSDK (0 is success). */
public interface IZegoInitSDKCompletionCallback {
    void onInitSDK(int errorCode);
}
