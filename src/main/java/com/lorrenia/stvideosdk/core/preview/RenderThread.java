/*
 * Drives a video encoder from a dedicated HandlerThread. An EglCore built from the given
 * EGLContext renders textures onto the encoder's input surface, and every GL and encoder step runs
 * on that thread in the order its messages were posted. The expected order is setEncoder and
 * setClock, then initialize, which prepares the encoder and binds the surface, then
 * startRecording. After that, submitFrame queues frames, keeping only the newest pending one, and
 * drawFrame paces them through FpsLimiter. stopRecording stops the encoder, and quit releases GL
 * resources and ends the looper.
 */
package com.lorrenia.stvideosdk.core.preview;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.lorrenia.stvideosdk.core.encoder.EncoderConfig;
import com.lorrenia.stvideosdk.core.encoder.TimestampSource;
import com.lorrenia.stvideosdk.core.encoder.VideoEncoder;
import com.lorrenia.stvideosdk.core.exception.STVideoException;
import com.lorrenia.stvideosdk.core.gl.CoordinateMath;
import com.lorrenia.stvideosdk.core.gl.EglCore;
import com.lorrenia.stvideosdk.core.gl.FrameDrawer;
import com.lorrenia.stvideosdk.core.util.FpsLimiter;

import java.lang.ref.WeakReference;

public class RenderThread {
    private static final String TAG = RenderThread.class.getSimpleName();

    private final HandlerThread thread;
    private final Handler handler;

    private EglCore eglCore;
    private FrameDrawer renderer;
    private FpsLimiter fpsLimiter;
    private TimestampSource clock;
    private EncoderConfig encodeConfig;
    private VideoEncoder encoder;

    /**
     * These flags are written on the handler thread and read on caller threads by submitFrame and
     * requestFlush, hence volatile.
     */
    private volatile boolean recording = false;
    private volatile boolean prepared = false;
    private volatile boolean mirror = false;

    /**
     * Starts the handler thread at once, so messages can be posted as soon as the constructor
     * returns; the frame limiter runs at 30 fps until setTargetFps changes it.
     */
    public RenderThread(EGLContext eglContext) {
        eglCore = new EglCore(eglContext);

        thread = new HandlerThread(TAG);
        thread.start();

        handler = new MessageHandler(this, thread.getLooper());
        fpsLimiter = new FpsLimiter(30);
    }

    public void setClock(TimestampSource clock) {
        this.clock = clock;
    }

    public void setEncoder(VideoEncoder encoder) {
        this.encoder = encoder;
    }

    public void initialize(EncoderConfig config) {
        ensureStarted();
        handler.sendMessage(handler.obtainMessage(MESSAGE_PREPARE, config));
    }

    /**
     * Runs on the handler thread through MESSAGE_PREPARE and needs setEncoder to have been called,
     * since encoder is dereferenced. The EGL window surface is created on the encoder's input
     * surface only after prepare, which supplies that surface. If prepare throws, the exception is
     * only printed and prepared keeps its earlier value, false on first use.
     */
    public void openEncoder(EncoderConfig config) {
        try {
            renderer = new FrameDrawer();

            encoder.prepare(config);

            eglCore.createWindowSurface(encoder.getInputSurface());
            eglCore.makeCurrent();

            fpsLimiter.reset();
            encodeConfig = config;
            prepared = true;
        } catch (STVideoException e) {
            e.printStackTrace();
        }
    }

    public void switchSurface(EncoderConfig config) {
        ensureStarted();
        handler.sendMessage(handler.obtainMessage(MESSAGE_SWITCH_SURFACE, config));
    }

    /**
     * Ignored until openEncoder has succeeded. encodeConfig switches to the new config even when
     * no surface comes back, so later frames are then sized to the new config while drawing to the
     * previous surface.
     */
    private void applySurface(EncoderConfig config) {
        if (prepared) {
            try {
                Surface surface = encoder.createInputSurface(config);
                encodeConfig = config;
                if (surface != null) {
                    eglCore.createWindowSurface(surface);
                    eglCore.makeCurrent();
                }
            } catch (STVideoException e) {
                e.printStackTrace();
            }
        }
    }

    public void setTargetFps(int fps) {
        handler.sendMessage(handler.obtainMessage(MESSAGE_SET_FPS, fps, -1));
    }

    private void applyTargetFps(int fps) {
        fpsLimiter.setTargetFps(fps);
    }

    /**
     * prepared is checked on the caller's thread, so a flush requested before MESSAGE_PREPARE has
     * been handled is dropped, not queued.
     */
    public void requestFlush() {
        if (prepared) {
            handler.sendMessage(handler.obtainMessage(MESSAGE_FLUSH_ENCODER));
        }
    }

    private void flushEncoder() {
        encoder.start();
    }

    public void startRecording() {
        ensureStarted();
        handler.sendMessage(handler.obtainMessage(MESSAGE_START_RECORDING));
    }

    private void enableRecording() {
        recording = true;
    }

    public void stopRecording() {
        ensureStarted();
        handler.sendMessage(handler.obtainMessage(MESSAGE_STOP_RECORDING));
    }

    /**
     * Clears recording first, so drawFrame skips frames still queued behind this message; it then
     * stops the encoder if one is set.
     */
    private void disableRecording() {
        recording = false;
        if (encoder != null) {
            encoder.stop();
        }
    }

    /**
     * Stamps the frame on the caller's thread at submit time, then removes any render message not
     * yet handled, so only the newest frame waits. If rendering falls behind, older frames are
     * dropped instead of piling up.
     */
    public void submitFrame(int textureId, int textureWidth, int textureHeight) {
        if (recording) {
            long timestamp = currentTimestamp();
            handler.removeMessages(MESSAGE_RENDER_FRAME);
            handler.sendMessage(handler.obtainMessage(MESSAGE_RENDER_FRAME,
                    new FrameJob(
                            textureId, textureWidth, textureHeight,
                            timestamp
                    )
            ));
        }
    }

    /**
     * A frame is drawn only while recording, after a successful openEncoder, and when FpsLimiter
     * does not ask to drop it; the frame is counted with the limiter before drawing.
     */
    private void drawFrame(FrameJob job) {
        if (recording && prepared && !fpsLimiter.shouldDropFrame()) {
            fpsLimiter.onFrameRendered();

            // Builds the matrix that maps the source texture size onto the encoder's output size,
            // with the mirror flag passed through.
            float[] mvp = CoordinateMath.getMvpMatrix(
                    job.width, job.height,
                    encodeConfig.getWidth(), encodeConfig.getHeight(),
                    mirror, false);
            renderer.setMatrix(mvp);

            // job.index carries the texture id from submitFrame.
            renderer.draw(job.index, encodeConfig.getWidth(), encodeConfig.getHeight());
            // Timestamps are in milliseconds and the presentation time is in nanoseconds, so 33 ms
            // becomes 33,000,000. It has to be set before swapBuffers, which submits the frame
            // with that time.
            eglCore.setPresentationTime(job.timestamp * 1000 * 1000);
            eglCore.swapBuffers();
            encoder.setEnabled(false);
        }

    }

    private static class FrameJob {
        public int index;
        public int width;
        public int height;
        public long timestamp;

        public FrameJob(int index, int width, int height, long timestamp) {
            this.index = index;
            this.width = width;
            this.height = height;
            this.timestamp = timestamp;
        }
    }

    /**
     * The message is queued behind any messages already posted, so those still run before
     * resources are released.
     */
    public void quit() {
        handler.sendMessage(handler.obtainMessage(MESSAGE_QUIT));
    }

    /**
     * renderer is null if openEncoder never ran, hence the check.
     */
    private void releaseResources() {
        recording = false;
        if (renderer != null) {
            renderer.release();
        }
        eglCore.release();
    }

    private static class MessageHandler extends Handler {
        /**
         * Held weakly so that pending messages on the looper do not keep the RenderThread alive;
         * once it has been collected, messages are ignored.
         */
        private WeakReference<RenderThread> owner;

        public MessageHandler(RenderThread owner, Looper looper) {
            super(looper);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;
            RenderThread thread = owner.get();
            if (thread == null) {
                return;
            }

            switch (what) {
                case MESSAGE_RENDER_FRAME:
                    thread.drawFrame((FrameJob) obj);
                    break;
                case MESSAGE_QUIT:
                    thread.releaseResources();
                    // Quitting the looper ends the HandlerThread, and messages posted after that
                    // are not handled.
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                    break;
                case MESSAGE_PREPARE:
                    thread.openEncoder((EncoderConfig) obj);
                    break;
                case MESSAGE_START_RECORDING:
                    thread.enableRecording();
                    break;
                case MESSAGE_SWITCH_SURFACE:
                    thread.applySurface((EncoderConfig) obj);
                    break;
                case MESSAGE_STOP_RECORDING:
                    thread.disableRecording();
                    break;
                case MESSAGE_SET_FPS:
                    thread.applyTargetFps(msg.arg1);
                    break;
                case MESSAGE_FLUSH_ENCODER:
                    thread.flushEncoder();
                    break;
            }
        }
    }

    /**
     * Message codes that MessageHandler dispatches on; each has to be distinct for the switch to
     * route it correctly.
     */
    private static final int MESSAGE_RENDER_FRAME = 1;
    private static final int MESSAGE_QUIT = 0;
    private static final int MESSAGE_PREPARE = 2;
    private static final int MESSAGE_START_RECORDING = 3;
    private static final int MESSAGE_STOP_RECORDING = 4;
    private static final int MESSAGE_SWITCH_SURFACE = 5;
    private static final int MESSAGE_SET_FPS = 6;
    private static final int MESSAGE_FLUSH_ENCODER = 7;

    /**
     * Uses the configured clock when present, otherwise wall-clock milliseconds; drawFrame
     * converts the value to nanoseconds.
     */
    private long currentTimestamp() {
        return clock != null ? clock.getTimestampMillis() : System.currentTimeMillis();
    }

    private void ensureStarted() {

    }
}
