/*
 * Encodes a stream of GL textures into a video file on its own HandlerThread. The control calls
 * configure, start, stop, requestRelease and quit only post messages, so they run on that thread
 * in the order they are sent. configure must come before start, because the encoder is built from
 * the configured size and bit rate. queueFrame filters frames on the caller's thread using
 * volatile flags, scales their timestamps by the speed factor and posts them. drawFrame then crops
 * and draws each frame, adds the watermark and submits it to the encoder surface, while pause and
 * resume flip a flag directly without a message.
 */
package com.lorrenia.stvideosdk.core.preview;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lorrenia.stvideosdk.core.encoder.MuxerEncoder;
import com.lorrenia.stvideosdk.core.exception.STVideoException;
import com.lorrenia.stvideosdk.core.gl.CoordinateMath;
import com.lorrenia.stvideosdk.core.gl.EglCore;
import com.lorrenia.stvideosdk.core.gl.FrameDrawer;
import com.lorrenia.stvideosdk.core.gl.WatermarkOverlay;
import com.lorrenia.stvideosdk.core.model.ErrorCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class VideoRecorder {

    private static final String TAG = VideoRecorder.class.getSimpleName();

    private final HandlerThread thread;
    private final Handler handler;

    /**
     * Created sharing the caller's context, so textures from that context can be drawn into the
     * encoder surface.
     */
    private EglCore eglCoreWrapper;
    private FrameDrawer frameDrawer;
    private WatermarkOverlay watermark;
    private MuxerEncoder encoder;

    /**
     * Set together with enabled and frameAllowed only after encoder setup succeeds, and cleared
     * again by stop.
     */
    private volatile boolean started = false;
    private volatile boolean enabled = false;
    private volatile boolean frameAllowed = false;
    /**
     * Set by applyConfig so that the next drawn frame recomputes its crop coordinates from its own
     * size against the output size.
     */
    private volatile boolean sizePending = false;

    /**
     * Stays -1 until the configure message has been handled.
     */
    private int width = -1;
    private int height = -1;
    private int bitRate;

    private float speedFactor = 1;
    /**
     * Timestamp of the last encoded frame; -1 means no frame has been encoded yet in this
     * recording.
     */
    private long lastTimestamp = -1;

    private ErrorCallback listener;

    public VideoRecorder(EGLContext sharedContext) {
        this.eglCoreWrapper = new EglCore(sharedContext);

        thread = new HandlerThread(TAG);
        thread.start();

        handler = new RecorderHandler(this, thread.getLooper());
    }

    // 错误回调
    public void setListener(ErrorCallback listener) {
        this.listener = listener;
    }

    /**
     * Ignored once recording has started, so the factor cannot change in the middle of a file.
     */
    public void setSpeed(int speed) {
        if (started) {
            return;
        }
        // Each code maps to a divisor of the frame timestamp: 11 and 12 compress time with factors
        // 2 and 3, 21 and 22 stretch it with 0.5 and 0.33, and any other code gives 1.
        switch (speed) {
            case 11:
                speedFactor = 2;
                break;
            case 12:
                speedFactor = 3;
                break;
            case 21:
                speedFactor = 0.5f;
                break;
            case 22:
                speedFactor = 0.33f;
                break;
            default:
                speedFactor = 1f;
                break;
        }
    }

    /**
     * The overlay is created lazily on the calling thread but drawn on the recorder thread; null
     * arguments leave any existing watermark unchanged.
     */
    public void addWatermark(Bitmap watermarkBitmap, Rect rect) {
        if (watermarkBitmap == null || rect == null) {
            return;
        }
        if (watermark == null) {
            watermark = new WatermarkOverlay();
        }
        watermark.setWatermark(watermarkBitmap, rect);
    }

    public void configure(int width, int height, int bitRate) {
        handler.sendMessage(handler.obtainMessage(HANDLER_WHAT_SETUP_VE, new ConfigMessage(width, height, bitRate)));
    }

    private void applyConfig(int width, int height, int bitRate) {
        // A fresh drawer is created on each configure call; the previous one is not released here.
        frameDrawer = new FrameDrawer();
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        sizePending = true;
    }

    public void start(String outputFile) {
        handler.sendMessage(handler.obtainMessage(HANDLER_WHAT_START_VE, outputFile));
    }

    /**
     * Runs on the recorder thread. A failure in prepare, muxer creation or EGL surface setup is
     * wrapped and reported with code 4098, and the flags stay false, so queueFrame drops all later
     * frames.
     */
    private void startEncoder(String outPutFile) {
        encoder = new MuxerEncoder(width, height, bitRate);
        STVideoException error = null;
        try {
            encoder.prepare();
            encoder.createMuxer(outPutFile);
        } catch (IOException e) {
            error = new STVideoException("Video encoder setup error because of io exception!", e);
        } catch (InterruptedException e) {
            error = new STVideoException("Video encoder setup error because of interrupted exception!", e);
        } catch (Exception e) {
            error = new STVideoException("Video encoder setup error because of unknown exception!", e);
        }
        if (error == null) {
            try {
                // The encoder's input surface becomes the EGL window, so each swapBuffers in
                // drawFrame submits one frame to it.
                eglCoreWrapper.createSurface(encoder.getInputSurface());
                eglCoreWrapper.makeCurrent();
            } catch (Exception e) {
                error = new STVideoException("Video encoder setup error when create input surface!", e);
            }
        }
        if (error != null) {
            if (listener != null) {
                listener.onError(4098, error);
            }
            return;
        }

        // Reset so the first frame of each new recording is accepted whatever its timestamp.
        lastTimestamp = -1;
        started = true;
        enabled = true;
        frameAllowed = true;
    }

    public void stop() {
        handler.sendMessage(handler.obtainMessage(HANDLER_WHAT_STOP_VE));
    }

    /**
     * The flags are cleared first, so frames already queued are dropped by the enabled check in
     * drawFrame. release in the finally block runs even if finish throws, and that exception is
     * then caught and printed.
     */
    private void releaseEncoder() {
        enabled = false;
        started = false;
        frameAllowed = false;
        try {
            if (encoder != null) {
                try {
                    encoder.finish();
                } finally {
                    encoder.release();
                    encoder = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only gates frames; the encoder and lastTimestamp are left untouched.
     */
    public void pause() {
        enabled = false;
    }

    public void resume() {
        enabled = true;
    }

    public void requestRelease() {
        handler.sendMessage(handler.obtainMessage(HANDLER_WHAT_RELEASE_VE));
    }

    /**
     * Frees only the drawer and the watermark; the encoder and the EGL core are handled by stop
     * and quit.
     */
    public void release() {
        enabled = false;
        if (frameDrawer != null) {
            frameDrawer.release();
        }
        if (watermark != null) {
            watermark.release();
        }
    }

    /**
     * The EGL core is released and then the looper quits, so messages sent after this are not
     * handled.
     */
    public void quit() {
        handler.sendMessage(handler.obtainMessage(HANDLER_WHAT_QUIT_VE));
    }

    private void releaseEglWrapper() {
        eglCoreWrapper.release();
    }

    public void queueFrame(int textureId, int videoWidth, int videoHeight, long timeStamp) {
        // Checked on the caller's thread to avoid posting frames while not recording; drawFrame
        // checks enabled again for frames already queued.
        if (!frameAllowed || !enabled) {
            return;
        }
        // Divides by the factor and truncates: with factor 2, 3001 becomes 1500; with 0.33, 1000
        // becomes 3030.
        long newts = (long) (timeStamp / speedFactor);
        handler.sendMessage(handler.obtainMessage(HANDLER_WHAT_RENDER_FRAME,
                new FrameMessage(textureId, videoWidth, videoHeight, newts)));
    }

    private void drawFrame(FrameMessage frame) {
        if (!enabled) {
            return;
        }
        if (sizePending) {
            frameDrawer.setTextureCoordinates(CoordinateMath.cropTextureCoordinates(frame.width, frame.height, width, height));
            sizePending = false;
        }
        // Frames that are not later than the last encoded one are skipped, which keeps
        // presentation times strictly increasing.
        if (frame.timestampUs <= lastTimestamp) {
            return;
        }

        frameDrawer.draw(frame.textureId, width, height);
        if (watermark != null) {
            watermark.draw(width, height);
        }

        // The first frame of a recording is stamped 1 whatever its value, e.g. 500 becomes 1, and
        // later frames are compared against 1.
        if (lastTimestamp < 0) {
            frame.timestampUs = 1;
        }
        lastTimestamp = frame.timestampUs;

        // The stored timestamp is multiplied by 1,000,000 before it is passed on, e.g. 2 becomes
        // 2,000,000.
        eglCoreWrapper.setPresentationTime(frame.timestampUs * 1000L * 1000L);
        eglCoreWrapper.swapBuffers();

        // Called after every swap, with false.
        encoder.drainEncoder(false);
    }

    private static class ConfigMessage {
        public int width;
        public int height;
        public int bitRate;

        public ConfigMessage(int width, int height, int bitRate) {
            this.width = width;
            this.height = height;
            this.bitRate = bitRate;
        }
    }

    private static class FrameMessage {
        public int textureId;
        public int width;
        public int height;
        public long timestampUs;

        public FrameMessage(int textureId, int width, int height, long timestampUs) {
            this.textureId = textureId;
            this.width = width;
            this.height = height;
            this.timestampUs = timestampUs;
        }
    }

    private final static int HANDLER_WHAT_QUIT_VE = 0;
    private final static int HANDLER_WHAT_SETUP_VE = 1;
    private final static int HANDLER_WHAT_START_VE = 2;
    private final static int HANDLER_WHAT_STOP_VE = 3;
    private final static int HANDLER_WHAT_RELEASE_VE = 4;
    private final static int HANDLER_WHAT_RENDER_FRAME = 5;

    /**
     * Holds the recorder weakly; once the recorder is collected, incoming messages are ignored.
     */
    private static class RecorderHandler extends Handler {

        private WeakReference<VideoRecorder> recorderRef;

        public RecorderHandler(VideoRecorder recorder, Looper looper) {
            super(looper);
            recorderRef = new WeakReference<>(recorder);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object arg = msg.obj;
            VideoRecorder recorder = recorderRef.get();
            if (recorder == null) {
                return;
            }
            switch (what) {
                case HANDLER_WHAT_QUIT_VE:
                    recorder.releaseEglWrapper();
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                    break;

                case HANDLER_WHAT_SETUP_VE:
                    ConfigMessage config = (ConfigMessage) arg;
                    recorder.applyConfig(config.width, config.height, config.bitRate);
                    break;

                case HANDLER_WHAT_START_VE:
                    recorder.startEncoder((String) arg);
                    break;

                case HANDLER_WHAT_STOP_VE:
                    recorder.releaseEncoder();
                    break;

                case HANDLER_WHAT_RELEASE_VE:
                    recorder.release();
                    break;

                case HANDLER_WHAT_RENDER_FRAME:
                    recorder.drawFrame((FrameMessage) arg);
                    break;
            }
        }
    }
}
