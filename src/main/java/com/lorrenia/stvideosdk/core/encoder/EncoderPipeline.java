/*
 * Draws an incoming texture through a GlFilter into the target owned by EglWindowHelper, and hands
 * back that helper's texture id in place of the input. init must succeed before process does any
 * drawing. toggleParity and setEnabled can be called at any time: they only set flags, and process
 * applies those flags on its next call.
 */
package com.lorrenia.stvideosdk.core.encoder;

import android.opengl.GLES20;

import com.lorrenia.stvideosdk.core.gl.CoordinateMath;
import com.lorrenia.stvideosdk.core.gl.EglWindowHelper;
import com.lorrenia.stvideosdk.core.gl.GlFilter;
import com.lorrenia.stvideosdk.core.util.Logger;

public class EncoderPipeline {
    private volatile boolean initialized = false;
    private volatile boolean flipped = false;
    /**
     * When set, the next process call rebuilds the texture coordinates. A pending flip is
     * therefore applied on the drawing thread rather than on the thread that calls toggleParity.
     */
    private volatile boolean coordsDirty = false;
    private volatile boolean enabled = false;

    private final EglWindowHelper eglHelper = new EglWindowHelper();
    private final GlFilter filter = new GlFilter();

    public EncoderPipeline() {
        filter.setTextureCoords(CoordinateMath.TEXTURE_COORDS);
    }

    public void init(int width, int height) {
        Logger.debug("checkInit()-->>textureWidth = " + width + ", textureHeight = " + height);

        // initialized ends up true only if both the EGL helper and the filter set up. If the
        // helper fails, filter.init is skipped and the flag stays false.
        initialized = eglHelper.init(width, height);

        if (!initialized) return;

        initialized = filter.init();
    }

    public boolean toggleParity() {
        flipped = !flipped;
        coordsDirty = true;

        return true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int process(int textureId, int textureWidth, int textureHeight) {
        // This is a pass-through. Before a successful init, after release, or while disabled, the
        // caller gets its own texture id back and nothing is drawn.
        if (!initialized || !enabled) return textureId;

        if (coordsDirty) {
            // Recomputes from the base TEXTURE_COORDS each time, passing the current flipped flag,
            // so flips do not build up on each other.
            float[] m = CoordinateMath.transform(CoordinateMath.TEXTURE_COORDS, 0, flipped, false);
            filter.setTextureCoords(m);
            coordsDirty = false;
        }

        eglHelper.bind();
        filter.draw(textureId, textureWidth, textureHeight);
        eglHelper.unbind();

        // Blocks until the draw into the helper's target has finished, so the returned texture is
        // complete before the caller uses it.
        GLES20.glFinish();
        return eglHelper.textureId;
    }

    public void release() {
        // The flags are cleared before the GL objects are freed, so a process call running
        // alongside release passes through instead of drawing.
        initialized = false;
        enabled = false;

        eglHelper.release(true);
        filter.release();
    }
}
