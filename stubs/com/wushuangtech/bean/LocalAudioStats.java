package com.wushuangtech.bean;

/** Stand-in for the TTT RTC SDK's statistics of the local audio stream. */
public class LocalAudioStats {
    private int mEncodeBitrate;
    private int sentBitrate;

    public int getmEncodeBitrate() {
        return mEncodeBitrate;
    }

    public int getSentBitrate() {
        return sentBitrate;
    }
}
