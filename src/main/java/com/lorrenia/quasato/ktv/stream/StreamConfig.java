/*
 * Default audio settings read by KtvStreamer, which overrides only sampleRate.
 */
package com.lorrenia.quasato.ktv.stream;

public class StreamConfig {
    public int sampleRate = 44100;
    public int bitrate = 48000;
    public int channelCount = 2;
    public int maxDelay = 3000;
}
