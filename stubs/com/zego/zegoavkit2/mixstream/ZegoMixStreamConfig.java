package com.zego.zegoavkit2.mixstream;

/** Stand-in for the Zego AV kit's settings of a stream mix. */
public class ZegoMixStreamConfig {
    public ZegoMixStreamInfo[] inputStreamList;
    public ZegoMixStreamOutput[] outputList;
    public int outputWidth;
    public int outputHeight;
    public int outputFps;
    public int outputBitrate;
    public int outputAudioBitrate;
    public int channels;
    public String outputBackgroundImage;
}
