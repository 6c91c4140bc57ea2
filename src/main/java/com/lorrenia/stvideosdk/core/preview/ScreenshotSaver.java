/*
 * Captures a GL texture to an image file on request. Callers queue an output path and callback
 * with enqueue. Each later processNext call takes at most one queued request and, on the calling
 * thread, draws the texture into the EGL surface of eglWindowHelper and reads the pixels back.
 * Bitmap conversion and writing run on AsyncTask.THREAD_POOL_EXECUTOR, which then reports the
 * result and path through the callback. The queue is guarded by the ScreenshotSaver class lock,
 * which every instance shares.
 */
package com.lorrenia.stvideosdk.core.preview;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.AsyncTask;

import com.lorrenia.stvideosdk.core.gl.CoordinateMath;
import com.lorrenia.stvideosdk.core.gl.EglWindowHelper;
import com.lorrenia.stvideosdk.core.gl.GlFilter;
import com.lorrenia.stvideosdk.core.util.ImageUtils;
import com.lorrenia.stvideosdk.core.model.ResultCallback;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Deque;

public class ScreenshotSaver {

    /**
     * Requests are kept in arrival order, and one is consumed per processNext call, so two
     * enqueued shots need two frames.
     */
    private Deque<CaptureTask> pending = new ArrayDeque<>();
    private GlFilter glRenderer;
    private EglWindowHelper eglWindowHelper;

    public ScreenshotSaver() {
        this.glRenderer = new GlFilter();
        this.glRenderer.setTextureCoordinates(CoordinateMath.TEXTURE_COORDINATES);
        this.eglWindowHelper = new EglWindowHelper();
    }

    public void enqueue(String outPath, ResultCallback callback) {
        synchronized (ScreenshotSaver.class) {
            pending.add(new CaptureTask(this, outPath, callback));
        }
    }

    public void processNext(int textureId, int width, int height) {
        synchronized (ScreenshotSaver.class) {
            if (pending.size() > 0) {
                CaptureTask task = pending.poll();
                if (task != null) {
                    // capture runs while the class lock is held, so the GL draw and read-back
                    // block enqueue calls from other threads until it returns.
                    task.capture(textureId, width, height);
                }
            }
        }
    }

    /**
     * Requests still queued are dropped without their callbacks being called; GL resources are
     * freed after the lock is released.
     */
    public void release() {
        synchronized (ScreenshotSaver.class) {
            pending.clear();
        }
        eglWindowHelper.release(true);
        glRenderer.release();
    }

    private static class CaptureTask {

        /**
         * Held weakly so a queued task does not keep the saver alive; if the saver has been
         * collected, the capture is skipped.
         */
        private WeakReference<ScreenshotSaver> ownerRef;
        private String path;
        private ResultCallback callback;

        public CaptureTask(ScreenshotSaver owner, String outPath, ResultCallback callback) {
            this.ownerRef = new WeakReference<>(owner);
            this.path = outPath;
            this.callback = callback;
        }

        public void capture(int textureId, int width, int height) {
            ScreenshotSaver owner = ownerRef.get();
            // A missing owner or non-positive size drops the request silently, and the callback is
            // not called.
            if (owner == null || width <= 0 || height <= 0) {
                return;
            }

            owner.eglWindowHelper.init(width, height);
            owner.eglWindowHelper.bind();

            owner.glRenderer.draw(textureId, width, height);

            // Four bytes per RGBA pixel, e.g. 720 x 1280 gives 3,686,400 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
            pixels.order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);

            owner.eglWindowHelper.unbind();

            // The pixels are already in a Java buffer, so the worker thread needs no GL context.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new SaveTask(path, pixels, width, height, callback));
        }
    }

    private static class SaveTask implements Runnable {

        private String path;
        private ByteBuffer pixels;
        private int width;
        private int height;
        private ResultCallback callback;

        public SaveTask(String outPath, ByteBuffer pixels, int width, int height, ResultCallback callback) {
            this.path = outPath;
            this.pixels = pixels;
            this.width = width;
            this.height = height;
            this.callback = callback;
        }

        @Override
        public void run() {
            boolean result = false;
            try {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(pixels);
                // glReadPixels returns rows bottom-up, so the bitmap is flipped vertically before
                // saving.
                result = ImageUtils.saveBitmap(ImageUtils.flipVertical(bitmap), path);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                result = false;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            // The callback runs on the executor thread, not on the thread that enqueued the
            // request.
            if (callback != null) {
                callback.onResult(result, path);
            }
        }
    }
}
