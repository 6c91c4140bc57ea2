/*
 * Shared encoder statistics. It stores the configured frame rate, I-frame interval and bit rate,
 * plus the encode and preview sizes. It also adds up bytes and frames per window, logging measured
 * rates about every five seconds. MediaCodecSurfaceEncoder calls configure each time it builds a
 * format.
 */
package com.lorrenia.quasato.live.video.encoder;

import android.util.Log;

public class CodecProfile {
    protected static CodecProfile instance;

    protected int frameRate;
    protected int iFrameInterval;  // seconds between I-frames
    protected long inputWidth;
    protected long inputHeight;
    protected int previewWidth;
    protected int previewHeight;

    protected long bitrate;
    protected long frameCount;
    protected long keyFrameCount;
    protected long statStartMs;
    protected long totalBytes;
    protected long deadlineMs = 100;
    protected long expectedIntervalMs = 0;

    protected long firstTimestampUs;

    /**
     * Created lazily without locking, so two threads calling it first at the same moment could
     * each create an instance.
     */
    public static CodecProfile getInstance() {
        if (instance == null) {
            instance = new CodecProfile();
        }
        return instance;
    }

    public void configure(int frameRate, int iFrameInterval, int bitrate) {
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;
        // Example: an interval of 2 s gives 2 * 1000 + 100 = 2100 ms.
        this.expectedIntervalMs = this.iFrameInterval * 1000L + deadlineMs;
        this.bitrate = bitrate;
        // frameRate must not be 0, because the log line divides by it.
        Log.d("MediaCodecProfile", "config,framerate:" + frameRate + ",iframeinterval:" + iFrameInterval + ",bitrate:" + bitrate + ",rate:" + 1000 / this.frameRate + "ms");
    }

    public void setEncodeSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * statStartMs at 0 means no window is open; the first frame opens one and keeps its timestamp.
     */
    public void recordFrame(long ts, boolean keyFrame, int frameSize) {
        if (statStartMs == 0) {
            statStartMs = System.currentTimeMillis();
            firstTimestampUs = ts;
        }

        if (keyFrame) {
            keyFrameCount ++;
        }

        totalBytes += frameSize;
        frameCount++;
        long now = System.currentTimeMillis();
        long duration = now - statStartMs;
        if (duration > 5000) {
            // Bits per second. Example: 3,000,000 bytes over 6000 ms gives 4,000,000, logged as
            // 4000.
            long bitrate = (totalBytes * 8 * 1000) / duration;
            long curFrameRate = (frameCount * 1000) / duration;
            // The +1 keeps the divisor above zero when ts equals the first timestamp.
            long durationMs = (ts - firstTimestampUs) / 10000 + 1;
            long frameRateTs = frameCount * 1000 / durationMs ;

            Log.d("MediaCodecProfile", "bitrate:" + (int)bitrate / 1000 + ",frameRate:"
                    + curFrameRate + ",frameCount:" + frameCount + ",keyFrameCount:" + keyFrameCount + ",datasize:"
                    + (long) totalBytes + ",duration:" + duration + ",ts1:" + firstTimestampUs + ",ts2:"
                    + ts + ",ts_diff:" + durationMs + ",frameRate_ts:" + (int) frameRateTs);

            // Clearing the counters makes the next call open a new window.
            totalBytes = 0;
            statStartMs = 0;
            frameCount = 0;
            keyFrameCount = 0;
            firstTimestampUs = 0;
        }
    }

}
