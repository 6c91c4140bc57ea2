/*
 * No field is ever set here, so each getter returns zero.
 */
package com.wushuangtech.bean;

/** Stand-in for the TTT RTC SDK's statistics of a remote user's audio stream. */
public class RemoteAudioStats {
    private long uid;
    private int audioCodec;
    private int receivedBitrate;
    private int mReceiveLoseRate;
    private int mDelayMs;
    private int mBufferDuration;

    public long getUid() {
        return uid;
    }

    public int getAudioCodec() {
        return audioCodec;
    }

    public int getReceivedBitrate() {
        return receivedBitrate;
    }

    public int getmReceiveLoseRate() {
        return mReceiveLoseRate;
    }

    public int getmDelayMs() {
        return mDelayMs;
    }

    public int getmBufferDuration() {
        return mBufferDuration;
    }
}
