package com.lorrenia.stvideosdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.lorrenia.stvideosdk.core.effect.EffectListener;
import com.lorrenia.stvideosdk.core.effect.EffectManager;
import com.lorrenia.stvideosdk.core.effect.ResultListener;
import com.lorrenia.stvideosdk.core.effect.ToggleListener;
import com.lorrenia.stvideosdk.core.gl.FrameDrawer;
import com.lorrenia.stvideosdk.core.jni.BitmapTextureCache;
import com.lorrenia.stvideosdk.core.model.CameraEvent;
import com.lorrenia.stvideosdk.core.model.ErrorCallback;
import com.lorrenia.stvideosdk.core.processor.ProcessorApi;
import com.lorrenia.stvideosdk.core.render.SimpleRenderCallback;

/**
 * A renderer on the video pipeline: each camera frame (event 1003) goes through the filter
 * processor and is drawn to the view's surface. Event 1001 prepares the renderer on the render
 * thread, 1004 finishes it. Effects are applied by their ids through the effect handlers of the
 * categories that the subclass supports (getSupportedModes), whose events drive the processor.
 */
public abstract class BaseRenderer {
    protected static final int MSG_PREPARE = 1001;
    protected static final int MSG_FRAME = 1003;
    protected static final int MSG_FINISH = 1004;

    protected final VideoPipeline pipeline;
    protected ProcessorApi filterProcessor;
    protected final FrameDrawer outputRenderer = new FrameDrawer();
    protected final BitmapTextureCache imageTextureCallback = new BitmapTextureCache();
    /** Runs filter loading off the render thread. */
    protected final Handler eventQueue;
    protected ErrorCallback errorListener;
    /** Whether effect events of the native engine also reach the processor. */
    protected boolean nativeDispatchEnabled = true;
    /** Hands effect events on to the filter processor. */
    protected final EffectListener nativeMessage = new EffectListener() {
        @Override
        public void onEvent(int category, int which, String value) {
            if (filterProcessor != null) {
                filterProcessor.setFilterArgs(category, which, value);
            }
        }

        @Override
        public void onEnabledChanged(int category, boolean enabled) {
            if (filterProcessor != null) {
                filterProcessor.setFilterEnable(category, enabled);
            }
        }
    };
    protected volatile boolean surfaceDestroyed = true;
    protected boolean previewEnabled = false;

    private final HandlerThread eventThread;
    private EffectManager effects;

    protected BaseRenderer(Context context) {
        pipeline = new VideoPipeline(context);
        eventThread = new HandlerThread("renderer-events");
        eventThread.start();
        eventQueue = new Handler(eventThread.getLooper());
    }

    /**
     * Creates the processor and the effect handlers, and prepares the renderer on the render
     * thread.
     */
    protected void setup() {
        filterProcessor = createProcessor();
        filterProcessor.setImageTextureCallback(imageTextureCallback);
        effects = new EffectManager(getSupportedModes());
        effects.setListener(nativeMessage);
        pipeline.setSink(new SimpleRenderCallback() {
            @Override
            public void onStart() {
                surfaceDestroyed = true;
                onRelease();
            }

            @Override
            public void onSurfaceChanged(Object surface, int width, int height) {
                surfaceDestroyed = false;
                BaseRenderer.this.onSurfaceChanged(surface, width, height);
            }

            @Override
            public boolean onFrame(CameraEvent event) {
                switch (event.what) {
                    case MSG_PREPARE:
                        return onPrepare(event);
                    case MSG_FRAME: {
                        boolean handled = onProcess(event);
                        if (!surfaceDestroyed) {
                            outputRenderer.draw(event.texture);
                        }
                        return handled;
                    }
                    case MSG_FINISH:
                        return onFinish(event);
                    default:
                        return false;
                }
            }
        });
        pipeline.submitFrame(new CameraEvent(MSG_PREPARE));
    }

    /** The effect categories (EffectMapper.getCategory) whose handlers this renderer has. */
    protected abstract int[] getSupportedModes();

    protected abstract ProcessorApi createProcessor();

    public void setBaseFilter(ErrorCallback filter) {
        errorListener = filter;
        pipeline.setFilter(filter);
    }

    public void forwardFrame(Object surface, int width, int height) {
        pipeline.pushFrame(surface, width, height);
    }

    public void flush() {
        pipeline.stop();
    }

    /** Applies an effect by its id at the handler's own strength. */
    public boolean applyFilter(int filterType, ToggleListener listener) {
        boolean result = effects.applyEffect(filterType);
        if (listener != null) {
            listener.onToggle(filterType, result);
        }
        return result;
    }

    public boolean applyFilterWithStrength(int filterType, float strength, ToggleListener listener) {
        boolean result = effects.applyEffect(filterType, strength);
        if (listener != null) {
            listener.onToggle(filterType, result);
        }
        return result;
    }

    /** Loads an effect of the given type from a resource folder; an empty path turns it off. */
    public boolean applyFilterData(int filterType, String filePath, ResultListener listener) {
        boolean result = effects.applyEffect(filterType, filePath);
        if (listener != null) {
            listener.onResult(filterType, filePath, result);
        }
        return result;
    }

    /** Finishes the renderer on the render thread, then stops the pipeline. */
    public void releaseRenderer() {
        pipeline.submitFrame(new CameraEvent(MSG_FINISH));
        pipeline.release();
        eventThread.quitSafely();
    }

    protected void onSurfaceChanged(Object surface, int width, int height) {
    }

    /** The view's surface is gone. */
    protected void onRelease() {
    }

    protected boolean onPrepare(CameraEvent event) {
        return true;
    }

    protected boolean onProcess(CameraEvent event) {
        return false;
    }

    protected boolean onFinish(CameraEvent event) {
        imageTextureCallback.releaseAll();
        outputRenderer.release();
        if (filterProcessor != null) {
            filterProcessor.destroy();
            filterProcessor = null;
        }
        return true;
    }
}
