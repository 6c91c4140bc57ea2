package com.lorrenia.stvideosdk.core.util;

/**
 * Keeps the frames that go to the encoder at or below a target rate: a frame that comes sooner
 * than 1/fps after the last rendered one is dropped.
 */
public class FpsLimiter {
    private long intervalNanos;
    private long lastFrameNanos = -1;

    public FpsLimiter(int fps) {
        setTargetFps(fps);
    }

    public void setTargetFps(int fps) {
        intervalNanos = fps > 0 ? 1_000_000_000L / fps : 0;
    }

    public boolean shouldDropFrame() {
        if (lastFrameNanos < 0 || intervalNanos == 0) {
            return false;
        }
        return System.nanoTime() - lastFrameNanos < intervalNanos;
    }

    public void onFrameRendered() {
        lastFrameNanos = System.nanoTime();
    }

    public void reset() {
        lastFrameNanos = -1;
    }
}
