package com.zego.zegoavkit2.soundlevel;

/** Stand-in for the Zego AV kit's entity of this name: a stream's sound level (0 to 100). */
public class ZegoSoundLevelInfo {
    public String streamID;
    public float soundLevel;
}
