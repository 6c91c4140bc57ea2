package com.zego.zegoavkit2.soundlevel;

/** Stand-in for the Zego AV kit's callback of this name: the sound levels of the played streams and of the capture. */
public interface IZegoSoundLevelCallback {
    void onSoundLevelUpdate(ZegoSoundLevelInfo[] infos);

    void onCaptureSoundLevelUpdate(ZegoSoundLevelInfo info);
}
