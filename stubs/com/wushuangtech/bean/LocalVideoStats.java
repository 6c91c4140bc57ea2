package com.wushuangtech.bean;

/** Stand-in for the TTT RTC SDK's statistics of the local video stream. */
public class LocalVideoStats {
    private float videoLossRate;
    private int sentBitrate;
    private int sentFrameRate;

    public float getVideoLossRate() {
        return videoLossRate;
    }

    public int getSentBitrate() {
        return sentBitrate;
    }

    public int getSentFrameRate() {
        return sentFrameRate;
    }
}
