package com.lorrenia.quasato.audio;

/**
 * The audio output that the system reports: sample rate, channel count and buffer size (frames).
 */
public class SystemAudioInfo {

    private final int sampleRate;
    private final int channelCount;
    private final int bufferSize;

    public SystemAudioInfo(int sampleRate, int channelCount, int bufferSize) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bufferSize = bufferSize;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    @Override
    public String toString() {
        return "SystemAudioInfo{sampleRate=" + sampleRate + ", channelCount=" + channelCount
                + ", bufferSize=" + bufferSize + "}";
    }
}
