/*
 * Front end that turns calls into messages on a Handler: configure, setTargetFps, start, stop,
 * release and submitFrame each post one message code, and the work runs on whichever thread owns
 * that handler's looper. Frames are posted only while recording is true and a FrameSink is set.
 * Each one carries its texture id, its size and a timestamp taken on the calling thread.
 */
package com.lorrenia.stvideosdk.core.preview;

import android.os.Handler;

import com.lorrenia.stvideosdk.core.encoder.EncoderConfig;
import com.lorrenia.stvideosdk.core.encoder.TimestampSource;
import com.lorrenia.stvideosdk.core.model.FrameSink;

public class RenderDispatcher {

    private static final String TAG = RenderDispatcher.class.getSimpleName();

    private TimestampSource clock;
    private FrameSink sink;

    private Handler handler;

    /**
     * Volatile so that a write from another thread is seen by submitFrame without locking.
     */
    private volatile boolean recording;

    public void configure(EncoderConfig config) {
        handler.sendMessage(handler.obtainMessage(MSG_PREPARE, config));
    }

    public void setClock(TimestampSource clock) {
        this.clock = clock;
    }

    public void setTargetFps(int fps) {
        // The fps value travels in arg1, with arg2 left at -1.
        handler.sendMessage(handler.obtainMessage(MSG_SET_FPS, fps, -1));
    }

    public void start() {
        handler.sendMessage(handler.obtainMessage(MSG_START_RECORDING));
    }

    public void stop() {
        handler.sendMessage(handler.obtainMessage(MSG_STOP_RECORDING));
    }

    public void submitFrame(int textureId, int textureWidth, int textureHeight) {
        if (recording && sink != null) {
            long timestamp = currentTimestamp();
            handler.sendMessage(handler.obtainMessage(
                    MSG_RENDER_FRAME,
                    new FrameRequest(
                            textureId, textureWidth, textureHeight,
                            timestamp
                    )
            ));
        }
    }

    public void release() {
        handler.sendMessage(handler.obtainMessage(MSG_QUIT));
    }

    /**
     * Uses the clock when one is set, otherwise wall-clock milliseconds.
     */
    private long currentTimestamp() {
        return clock != null ? clock.getTimestampMillis() : System.currentTimeMillis();
    }

    /**
     * The index field holds the texture id passed to submitFrame.
     */
    private static class FrameRequest {
        public int index;
        public int width;
        public int height;
        public long timestamp;

        public FrameRequest(int index, int width, int height, long timestamp) {
            this.index = index;
            this.width = width;
            this.height = height;
            this.timestamp = timestamp;
        }
    }

    private static final int MSG_QUIT = 0;
    private static final int MSG_RENDER_FRAME = 1;
    private static final int MSG_PREPARE = 2;
    private static final int MSG_START_RECORDING = 3;
    private static final int MSG_STOP_RECORDING = 4;
    private static final int MSG_SET_FPS = 5;
}
