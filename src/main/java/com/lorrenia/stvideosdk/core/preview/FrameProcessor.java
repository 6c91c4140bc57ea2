/*
 * Handles submitted textures on its own HandlerThread using an EglCore created with the given EGL
 * context. submitFrame queues a texture id and size as a message, and processFrame then runs on
 * that thread. It throttles with an FpsLimiter, builds an offscreen window surface on the first
 * frame, makes EGL current and calls the consumer's onProgress. Frame-rate changes and release go
 * through the same queue, so they take effect in order with the frames. Release frees EGL and
 * surface resources and quits the looper, after which no further messages are handled.
 */
package com.lorrenia.stvideosdk.core.preview;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.lorrenia.stvideosdk.core.gl.EglCore;
import com.lorrenia.stvideosdk.core.util.FpsLimiter;
import com.lorrenia.stvideosdk.core.model.ProgressCallback;

import java.lang.ref.WeakReference;

/**
 * 在独立线程中处理传过来的frame
 */
public class FrameProcessor {

    private static final String TAG = FrameProcessor.class.getSimpleName();

    private final HandlerThread handlerThread;
    private final Handler handler;

    private EglCore eglHelper;

    private ImageReader imageReader = null;
    private Surface surface = null;
    private SurfaceTexture surfaceTexture = null;

    private ProgressCallback frameConsumer = null;
    private FpsLimiter frameRateLimiter;
    /**
     * Volatile because enable and disable run on caller threads while processFrame reads it on the
     * processor thread.
     */
    private volatile boolean enabled = false;


    /**
     * The EGL context is shared with surfaceContext so the submitted texture ids can be used on
     * this thread; the limiter starts at 30 fps.
     */
    public FrameProcessor(EGLContext surfaceContext) {

        eglHelper = new EglCore(surfaceContext);

        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new ProcessorHandler(this, handlerThread.getLooper());

        // default frame rate
        frameRateLimiter = new FpsLimiter(30);
    }

    public void setFrameConsumer(ProgressCallback consumer) {
        this.frameConsumer = consumer;
    }

    public void setFrameRate(int rate) {
        // The rate travels in arg1 and is applied on the processor thread, so the limiter is only
        // touched there.
        handler.sendMessage(handler.obtainMessage(ProcessorHandler.MSG_CHANGE_FRAME_RATE, rate, -1));
    }

    private void applyFrameRate(int fr) {
        frameRateLimiter.setTargetFps(fr);
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public void submitFrame(int textureId, int w, int h) {

        // Checked on the caller's side so disabled or consumer-less calls are not even queued.
        if (!enabled || frameConsumer == null)
            return;

        handler.sendMessage(handler.obtainMessage(ProcessorHandler.MSG_New_FRAME, new FrameMessage(textureId, w, h)));
    }

    private void processFrame(FrameMessage fe) {

        // Checked again because disable may have run after the message was queued.
        if (!enabled) return;

        // Frames over the target rate are dropped before any surface or consumer work.
        if (frameRateLimiter.shouldDropFrame())
            return;

        frameRateLimiter.onFrameRendered();

        // Surface and EGL window are built once, sized by the first processed frame; later frames
        // of another size reuse it.
        if (surface == null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                imageReader = ImageReader.newInstance(fe.width, fe.height, PixelFormat.RGBA_8888, 1);
                surface = imageReader.getSurface();
            } else {
                if (surface != null) {
                    surface.release();
                }

                SurfaceTexture texture = new SurfaceTexture(0);
                surfaceTexture = texture;
                surface = new Surface(texture);
            }

            // The window surface gives makeCurrent a drawable, so the consumer runs with this EGL
            // context current.
            eglHelper.createWindowSurface(surface);
            eglHelper.makeCurrent();
        }

        if (frameConsumer != null) {
            // 立即返回，否则不能继续将后面的帧加入handler队列
            frameConsumer.onProgress(fe.textureId, fe.width, fe.height);
        }
    }

    public void release() {
        handler.sendMessage(handler.obtainMessage(ProcessorHandler.MSG_RELEASE));
    }

    private void releaseResources() {

        enabled = false;

        // Also disables the processor, so any frame still queued returns early.
        eglHelper.release();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (surface != null) {
                surface.release();
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
        } else {
            if (imageReader != null) {
                imageReader.close();
            }
        }
    }

    private static class FrameMessage {
        public int textureId;
        public int width;
        public int height;

        public FrameMessage(int textureId, int width, int height) {

            this.textureId = textureId;
            this.width = width;
            this.height = height;
        }
    }


    /**
     * Holds the processor weakly; if it has been collected, messages are ignored.
     */
    private static class ProcessorHandler extends Handler {

        private WeakReference<FrameProcessor> ownerRef;

        public static final int MSG_New_FRAME = 1;
        public static final int MSG_CHANGE_FRAME_RATE = 2;
        public static final int MSG_RELEASE = 0;

        public ProcessorHandler(FrameProcessor owner, Looper looper) {

            super(looper);

            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {

            int what = msg.what;
            Object o = msg.obj;

            FrameProcessor owner = ownerRef.get();

            if (owner == null) return;

            switch (what) {

                case MSG_New_FRAME:

                    owner.processFrame((FrameMessage) o);
                    break;


                case MSG_CHANGE_FRAME_RATE:

                    owner.applyFrameRate(msg.arg1);
                    break;

                case MSG_RELEASE:

                    owner.releaseResources();

                    // Quitting the looper ends the HandlerThread, so this must be the last message
                    // handled.
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        looper.quit();
                    }

                    break;
            }
        }
    }
}
