/*
 * Coordinates a render thread and a secondary surface thread, and tracks a lifecycle state. The
 * render thread calls the private EngineCallback, which records state changes and forwards each
 * event to the ExtendedRenderCallback given at construction. The surface thread shares the render
 * thread's EGL context. state is read and written under the engine's monitor. It moves from
 * CREATED to STARTED on start, to RUNNING once the render thread reports onStart, and to DESTROYED
 * after onDestroy.
 */
package com.lorrenia.stvideosdk.core.render;

import android.opengl.EGLContext;
import android.opengl.GLES20;

import com.lorrenia.stvideosdk.core.model.CameraEvent;
import com.lorrenia.stvideosdk.core.model.ErrorCallback;

public class RenderEngine {

    private final RenderThread renderThread;
    private final SurfaceThread surfaceThread;

    private final RenderCallback callback = new EngineCallback(this);
    private final ExtendedRenderCallback callbacks;

    private EngineState state = EngineState.CREATED;

    private ErrorCallback listener;

    public RenderEngine(ExtendedRenderCallback callback) {
        this.callbacks = callback;
        this.renderThread = new RenderThread(this.callback);
        // Takes the render thread's EGL context for sharing before start has run on that thread.
        this.surfaceThread = new SurfaceThread(renderThread.getEglContext());

        state = EngineState.CREATED;
    }

    public void setListener(ErrorCallback listener) {
        this.listener = listener;
        if (renderThread != null) {
            renderThread.setListener(listener);
        }
    }

    /**
     * A call made while the state is STARTED or RUNNING does nothing.
     */
    public synchronized void start() {
        if (state == EngineState.CREATED || state == EngineState.DESTROYED) {
            renderThread.start();
            state = EngineState.STARTED;
        }
    }

    public SurfaceThread getSurfaceThread() {
        return surfaceThread;
    }

    public EGLContext getEglContext() {
        return renderThread.getEglContext();
    }

    /**
     * Both releases are posted to, or run inline on, their own threads; the listener is cleared
     * here at once.
     */
    public void release() {
        surfaceThread.release();
        renderThread.release();
        listener = null;
    }

    public void enqueue(CameraEvent msg) {
        renderThread.enqueue(msg);
    }

    public void updateSurface(Object surface, int width, int height) {
        renderThread.updateSurface(surface, width, height);
    }

    public void destroySurface() {
        renderThread.destroySurface();
    }

    private static class EngineCallback implements RenderCallback {

        private final RenderEngine engine;

        public EngineCallback(RenderEngine engine) {
            this.engine = engine;
        }

        @Override
        public void onStart() {
            engine.callbacks.onStart();
            synchronized (engine) {
                engine.state = EngineState.RUNNING;
            }
        }

        @Override
        public void onSurfaceChanged(Object surface, int width, int height) {
            // The viewport is matched to the new surface, and the surface is cleared to opaque
            // white before the client callback runs.
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(1f, 1f, 1f, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            engine.callbacks.onSurfaceChanged(surface, width, height);
        }

        @Override
        public void onStop() {
            engine.callbacks.onStop();
        }

        /**
         * onFramePrepare always runs before onFrameDraw, and the result returned is onFrameDraw's.
         */
        @Override
        public boolean onFrame(CameraEvent msg) {
            engine.callbacks.onFramePrepare(msg); //渲染前的预处理
            return engine.callbacks.onFrameDraw(msg); //渲染
        }

        @Override
        public void onFrameDone(CameraEvent msg) {
            engine.callbacks.onFrameDone(msg);
        }

        @Override
        public void onDestroy() {
            // The client is notified before the state becomes DESTROYED, so a start call made
            // during onDestroy is ignored.
            engine.callbacks.onDestroy();
            synchronized (engine) {
                engine.state = EngineState.DESTROYED;
            }
        }
    }
}
