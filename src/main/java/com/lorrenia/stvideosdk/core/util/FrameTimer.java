package com.lorrenia.stvideosdk.core.util;

/**
 * Counts preview frames and logs the frame rate once a second.
 */
public class FrameTimer {
    private long startMillis = -1;
    private int frames;

    public void tick() {
        long now = System.currentTimeMillis();
        if (startMillis < 0) {
            startMillis = now;
        }
        frames++;
        long span = now - startMillis;
        if (span >= 1000) {
            Logger.debug("preview fps = " + (frames * 1000f / span));
            startMillis = now;
            frames = 0;
        }
    }

    public void reset() {
        startMillis = -1;
        frames = 0;
    }
}
