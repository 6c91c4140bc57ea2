/*
 * A plain mutable holder for one stream's bitrate, frame rate, drop rate and quality figures.
 * Callers fill it, and QueryBuilder.appendStreamStats turns it into query fields. toString prints
 * only type, the bitrates, drop rate, expected fps and fps.
 */
package com.lorrenia.common.utils.stats;

public class StreamStats {
    public String type = "unknown";
    public int dataBitrate;
    public int netBitrate;
    public float dropRate;
    public float fps;
    public int expectBitrate;
    public int expectFps;
    public int quality;
    public int reserved;
    public int totalBitrate;
    public int totalReceived;
    public float wave;
    public int decodeDuration;

    @Override
    public String toString() {
        return "type:" + this.type + "," +
                "dataBr:" + this.dataBitrate + "," +
                "netBr:" + this.netBitrate + "," +
                "dropRate:" + this.dropRate + "," +
                "expectBr:" + this.expectBitrate + "," +
                "expectFps:" + this.expectFps + "," +
                "fps:" + this.fps;
    }

    public StreamStats(String type) {
        this.type = type;
        this.dataBitrate = 0;
        this.netBitrate = 0;
        this.dropRate = 0;
        this.fps = 0;
        this.expectBitrate = 0;
        this.expectFps = 0;
        // quality starts at -1, which QueryBuilder still sends because "-1" is not empty.
        this.quality = -1;
    }
}
