package com.zego.zegoavkit2.mixstream;

/** Stand-in for the Zego AV kit's entity of this name: a stream placed in a mixed picture. */
public class ZegoMixStreamInfo {
    public String streamID;
    public String extraInfo;
    public int contentControl;
    public int left;
    public int top;
    public int right;
    public int bottom;
}
