/*
 * Draws preview frames to a window surface on its own RenderThread. On start, the thread's
 * callback creates an EglWindowHelper frame buffer, a GlRenderer whose input Surface goes to the
 * SurfaceListener, and a FrameDrawer. Each frame from the GlRenderer is drawn into the frame
 * buffer at frame size. Once the output surface is ready, a 1003 event makes onFrame draw the
 * buffer's texture to the window, and the drawer's coordinates are recomputed only after a size or
 * mode change. Frames are skipped until setFrameSize has given nonzero dimensions.
 */
package com.lorrenia.stvideosdk.core.preview;

import android.opengl.GLES20;
import android.view.Surface;

import com.lorrenia.stvideosdk.core.gl.CoordinateMath;
import com.lorrenia.stvideosdk.core.gl.EglWindowHelper;
import com.lorrenia.stvideosdk.core.gl.FrameDrawer;
import com.lorrenia.stvideosdk.core.gl.GlRenderer;
import com.lorrenia.stvideosdk.core.util.Logger;
import com.lorrenia.stvideosdk.core.model.CameraEvent;
import com.lorrenia.stvideosdk.core.render.RenderCallback;
import com.lorrenia.stvideosdk.core.render.RenderThread;

/**
 * 用于绘制预览画面，需要实现{@link SurfaceListener}来获取 {@link Surface}
 */
public class SurfaceRenderer {


    /**
     * 接收预览画面{@link Surface}的listener
     */
    public interface SurfaceListener
    {
        /**
         * 当{@link Surface}初始化完成时回调
         */
        void onSurfaceReady(Surface surface);
    }

    // Surface size
    private int surfaceWidth;
    /**
     * Written only by onSurfaceChanged on the render thread.
     */
    private int surfaceHeight;

    // Frame size
    private int frameWidth = 0;
    /**
     * Zero until setFrameSize is called; while either is zero, incoming frames are skipped.
     */
    private int frameHeight = 0;

    // surface内容模式
    private int renderMode = 0;
    // 尺寸或模式改变时为true
    private volatile boolean needsUpdate = false;
    // Surface有效时为true
    private volatile boolean surfaceReady = false;

    private RenderThread renderLoop;

    /**
     * Offscreen target that camera frames are drawn into; its texture is what onFrame draws to the
     * window.
     */
    public EglWindowHelper frameBuffer;
    private GlRenderer glRenderer;

    private FrameDrawer filter;

    /**
     * Told about surface changes through onFrame and about surface loss through onReady.
     */
    private com.lorrenia.stvideosdk.core.model.RenderCallback surfaceCallback;

    private SurfaceListener surfaceListener;


    /**
     * The render thread starts here, and its onStart builds the GL objects on that thread.
     */
    public SurfaceRenderer() {

        renderLoop = new RenderThread(renderCallback);

        renderLoop.start();
    }


    /**
     * If the GlRenderer already exists, the listener gets its Surface right away; otherwise
     * onStart delivers it, so either call order works.
     */
    public void setSurfaceListener(SurfaceListener listener) {

        surfaceListener = listener;

        if (surfaceListener != null) {

            if (glRenderer != null) {
                surfaceListener.onSurfaceReady(glRenderer.getSurface());
            }
        }
    }

    public void setSurfaceCallback(com.lorrenia.stvideosdk.core.model.RenderCallback callback) {

        this.surfaceCallback = callback;
    }

    /**
     * Mode 1 selects centre-crop coordinates; any other value uses the default coordinates.
     */
    public void setRenderMode(int mode) {

        if (renderMode != mode)
            needsUpdate = true;

        renderMode = mode;
    }

    /**
     * A changed size marks the coordinates stale; the next onFrame recomputes them.
     */
    public void setFrameSize(int width, int height) {

        if (frameWidth != width || frameHeight != height)
            needsUpdate = true;

        frameWidth = width;
        frameHeight = height;
    }

    public void updateSurface(Surface surface, int w, int h) {

        renderLoop.updateSurface(surface, w, h);
    }

    public void start() {

        renderLoop.destroySurface();
    }

    public void stop() {
        renderLoop.release();
    }


    private GlRenderer.FrameAvailableListener frameCallback = new GlRenderer.FrameAvailableListener() {
        @Override
        public void onFrameAvailable(GlRenderer surfaceTexture) {

            // Without a frame buffer or a frame size, the frame is skipped and nothing is drawn.
            if (frameBuffer == null || frameWidth == 0 || frameHeight == 0) {

                Logger.debug("whenFrameAvailable()--->Illegal Arguments :" +
                        "!mIsSurfaceReady=" + !surfaceReady +
                        " ,(mFrameBuffer == null) = " + (frameBuffer == null) +
                        " ,w = " + frameWidth +
                        ", h = " + frameHeight);

                surfaceTexture.skipFrame();
                return;
            }

            // The frame is always drawn into the buffer, but a window draw is queued only while
            // the surface is ready.
            surfaceTexture.drawFrame(frameBuffer, frameWidth, frameHeight, false, false);

            if (surfaceReady) {
                renderLoop.enqueue(new CameraEvent(1003));
            }
        }
    };

    private RenderCallback renderCallback = new RenderCallback() {
        @Override
        public void onStart() {
            Logger.debug("handleRenderMsg()--->MSG_RENDER_INIT");
            // Created on the render thread, where its EGL context is current.
            frameBuffer = new EglWindowHelper();
            glRenderer = new GlRenderer(frameCallback);
            filter = new FrameDrawer();
            if (surfaceListener != null) {
                surfaceListener.onSurfaceReady(glRenderer.getSurface());
            }
        }

        @Override
        public void onSurfaceChanged(Object obj, int w, int h) {
            Logger.debug("onSurfaceUpdate()--->w = " + w + ", h = " + h);

            // Resets the viewport to the new size and clears to white before any frame is shown.
            GLES20.glViewport(0, 0, w, h);
            GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            if (surfaceWidth != w || surfaceHeight != h) {
                needsUpdate = true;
            }

            surfaceWidth = w;
            surfaceHeight = h;

            surfaceReady = true;

            // Queues a draw so the new surface shows the buffer's contents without waiting for the
            // next camera frame.
            if (frameBuffer != null && filter != null) {

                renderLoop.enqueue(new CameraEvent(1003));
            }

            if (surfaceCallback != null) {
                surfaceCallback.onFrame(obj, w, h);
            }
        }

        @Override
        public void onStop() {
            // Further frames still fill the buffer but no longer queue window draws.
            surfaceReady = false;

            if (surfaceCallback != null) {
                surfaceCallback.onReady();
            }
        }

        @Override
        public boolean onFrame(CameraEvent msg) {

            // needsUpdate is set by setRenderMode, setFrameSize and onSurfaceChanged, so
            // centre-crop coordinates follow any change in frame or surface size.
            if (needsUpdate) {

                if (renderMode == 1) {

                    filter.setCoordinates(CoordinateMath.centerCrop(frameWidth, frameHeight, surfaceWidth, surfaceHeight));

                } else {

                    filter.setCoordinates(CoordinateMath.DEFAULT_COORDINATES);

                }

                needsUpdate = false;
            }

            filter.draw(frameBuffer.textureId, surfaceWidth, surfaceHeight);

            return false;
        }

        @Override
        public void onFrameDone(CameraEvent msg) {

        }

        @Override
        public void onDestroy() {
            Logger.debug("handleRenderMsg()--->release()");
            if (glRenderer != null) {
                glRenderer.release();
                glRenderer = null;
            }

            if (filter != null) {
                filter.release();
                filter = null;
            }

            // The frame buffer is released last, after the renderer and the drawer.
            frameBuffer.release(true);
            frameBuffer = null;
        }
    };

}
