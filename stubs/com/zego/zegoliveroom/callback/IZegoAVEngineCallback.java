package com.zego.zegoliveroom.callback;

/** Stand-in for the Zego live-room SDK's callback of this name: the audio and video engine started or stopped. */
public interface IZegoAVEngineCallback {
    void onAVEngineStart();

    void onAVEngineStop();
}
