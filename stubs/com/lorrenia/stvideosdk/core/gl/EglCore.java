/*
 * Stand-in (stubs/) for the video SDK's OpenGL ES renderer, which this build can't run (no GL
 * context under the JVM): it keeps the state that the SDK's code reads and draws nothing.
 */
package com.lorrenia.stvideosdk.core.gl;

import android.opengl.EGLContext;

/** An EGL display, context and window surface; here only their state. */
public class EglCore {
    private final EGLContext sharedContext;
    private boolean released;
    private Object surface;

    public EglCore(EGLContext sharedContext) {
        this.sharedContext = sharedContext;
    }

    public EGLContext getEglContext() {
        return sharedContext;
    }

    public boolean isContextValid() {
        return !released;
    }

    public boolean isSurfaceReady() {
        return surface != null;
    }

    public boolean createSurface(Object surface) {
        this.surface = surface;
        return surface != null;
    }

    public void createWindowSurface(Object surface) {
        this.surface = surface;
    }

    public boolean makeCurrent() {
        return !released && surface != null;
    }

    public void setPresentationTime(long nanos) {
    }

    public void swapBuffers() {
    }

    public void releaseSurface() {
        surface = null;
    }

    public void destroySurface() {
        surface = null;
    }

    public void release() {
        surface = null;
        released = true;
    }
}
