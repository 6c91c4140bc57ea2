/*
 * Stand-in (stubs/) for the video SDK's OpenGL ES renderer, which this build can't run (no GL
 * context under the JVM): it keeps the state that the SDK's code reads and draws nothing.
 */
package com.lorrenia.stvideosdk.core.gl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * The external (OES) texture that the camera or the decoder draws into, with its SurfaceTexture;
 * it draws the frames into a frame buffer.
 */
public class GlRenderer {
    public interface FrameAvailableListener {
        void onFrameAvailable(GlRenderer renderer);
    }

    private final FrameAvailableListener listener;
    private final int textureId = TextureUploader.nextTextureId();
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    public GlRenderer(FrameAvailableListener listener) {
        this.listener = listener;
    }

    public SurfaceTexture getSurfaceTexture() {
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(textureId);
            if (listener != null) {
                surfaceTexture.setOnFrameAvailableListener(st -> listener.onFrameAvailable(this));
            }
        }
        return surfaceTexture;
    }

    public Surface getSurface() {
        if (surface == null) {
            surface = new Surface(getSurfaceTexture());
        }
        return surface;
    }

    /** A frame came into the texture (the camera's stand-in hands each one here). */
    public void frameAvailable() {
        if (listener != null) {
            listener.onFrameAvailable(this);
        }
    }

    public void setSize(int previewWidth, int previewHeight, int pictureWidth, int pictureHeight) {
    }

    public int updateTexImage(int width, int height, boolean flipX, boolean flipY) {
        return 0;
    }

    public void skipFrame() {
    }

    public void renderTo(EglWindowHelper target, int width, int height, boolean flipX, boolean flipY) {
    }

    public void drawFrame(EglWindowHelper target, int width, int height, boolean flip, boolean withoutFace) {
        if (target.textureId < 0) {
            target.init(width, height);
        }
    }

    public void finishFrame(Object frame) {
    }

    public void destroy(boolean releaseSurface) {
        release();
    }

    public void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
