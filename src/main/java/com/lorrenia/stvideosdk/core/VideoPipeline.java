/*
 * Wraps one RenderEngine, started in the constructor, and routes its callbacks outward: surface
 * changes and frame draws go to the sink set by setSink, and finished frames go to the
 * FrameListener. The constructor passes the application context to SdkEnvironment before building
 * the engine, and the first use of that singleton also loads the native library. Callers push
 * surfaces and queue events through the engine, and release shuts the engine down.
 */
package com.lorrenia.stvideosdk.core;

import android.content.Context;
import android.opengl.EGLContext;

import com.lorrenia.stvideosdk.env.SdkEnvironment;
import com.lorrenia.stvideosdk.core.model.CameraEvent;
import com.lorrenia.stvideosdk.core.model.ErrorCallback;
import com.lorrenia.stvideosdk.core.render.ExtendedRenderCallback;
import com.lorrenia.stvideosdk.core.render.RenderEngine;
import com.lorrenia.stvideosdk.core.render.SimpleRenderCallback;

public class VideoPipeline {
    private final RenderEngine engine;
    private ErrorCallback filter;
    private SimpleRenderCallback sink;
    private FrameListener frameListener;
    private ExtendedRenderCallback callback = new ExtendedRenderCallback() {
        @Override
        public void onFramePrepare(CameraEvent event) {
        }

        @Override
        public boolean onFrameDraw(CameraEvent event) {
            if (sink != null) {
                sink.onFrame(event);
            }
            return true;
        }

        @Override
        public void onFrameDone(CameraEvent event) {
            if (frameListener != null) {
                frameListener.onFrame(event);
            }
        }

        @Override
        public void onStart() {
            //do nothing
        }

        @Override
        public void onSurfaceChanged(Object surface, int width, int height) {
            if (sink != null) {
                sink.onSurfaceChanged(surface, width, height);
            }
        }

        @Override
        public void onDestroy() {
            //do nothing
        }

        @Override
        public void onStop() {
            if (sink != null) {
                sink.onStart();
            }
        }
    };

    public VideoPipeline(Context context) {
        SdkEnvironment.INSTANCE.setContext(context.getApplicationContext());
        engine = new RenderEngine(callback);
        engine.start();
    }

    public void setFilter(ErrorCallback filter) {
        this.filter = filter;
        if (engine != null) {
            engine.setListener(filter);
        }
    }

    public void setSink(SimpleRenderCallback sink) {
        this.sink = sink;
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public void pushFrame(Object surface, int width, int height) {
        engine.updateSurface(surface, width, height);
    }

    public void stop() {
        engine.destroySurface();
    }

    public EGLContext getEglContext() {
        return engine.getEglContext();
    }

    public RenderEngine getEngine() {
        return engine;
    }

    public void submitFrame(CameraEvent event) {
        engine.enqueue(event);
    }

    /**
     * Drops the filter reference after the engine is released; the engine field itself stays set.
     */
    public void release() {
        engine.release();
        filter = null;
    }

    /**
     * Receives each event after it is drawn, from onFrameDone.
     */
    public interface FrameListener {
        void onFrame(CameraEvent event);
    }

}
