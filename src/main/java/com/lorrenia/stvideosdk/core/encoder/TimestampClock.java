/*
 * Hands out millisecond timestamps measured from the first unpaused request. The values rise
 * strictly, and the first one is 1. The paused flag freezes the output, and time spent between
 * start and pause is added to startTimeMillis. reset returns the counters to zero but leaves the
 * paused flag as it is.
 */
package com.lorrenia.stvideosdk.core.encoder;

/**
 * 根据系统时间计算出视频帧的 DTS 和 PTS
 *
 */
public class TimestampClock implements TimestampSource {
    private boolean started = false; //标志是否已开始计时
    private long startTimeMillis = 0; //开始的系统时间(毫秒)
    private long lastTimestamp = 0; //最后返回的时间戳
    private long pauseTimeMillis = 0; //暂停计时器时的系统时间
    private boolean paused = true; //标志计时器是否已暂停

    public TimestampClock() {
    }

    public void start() {
        pauseTimeMillis = System.currentTimeMillis();
        paused = true;
    }

    public void pause() {
        long span = System.currentTimeMillis() - pauseTimeMillis;
        startTimeMillis += span;
        paused = false;
    }

    public void reset() {
        started = false;
        startTimeMillis = 0;
        lastTimestamp = 0;
    }

    @Override
    public long getTimestampMillis() {
        // While the flag is set, the last value is returned unchanged, and the very first call
        // yields 0.
        if (paused) return lastTimestamp;

        long dts;
        if (started) {
            dts = System.currentTimeMillis() - startTimeMillis;
        } else {
            started = true;
            startTimeMillis = System.currentTimeMillis();
            // The first real timestamp is 1 rather than 0. This keeps it above the lastTimestamp
            // default of 0, so it is never pushed up by the check below.
            dts = 1;
        }

        // This forces strict growth. For example, if two calls fall in the same millisecond and
        // both compute 40, the second one returns 41.
        if (dts <= lastTimestamp) {
            dts = lastTimestamp + 1;
        }

        lastTimestamp = dts;
        return dts;
    }

}
