package com.zego.zegoavkit2.mixstream;

/** Stand-in for the Zego AV kit's callback of this name: the result of a mix task. */
public interface IZegoMixStreamExCallback {
    void onMixStreamExConfigUpdate(int errorCode, String mixStreamID, ZegoMixStreamResultEx result);
}
