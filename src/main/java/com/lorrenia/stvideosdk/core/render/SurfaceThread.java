/*
 * Holds a second EGL core that shares a given context, together with its own foreground
 * HandlerThread. updateSurface and destroySurface act on the EGL core directly, on whatever thread
 * calls them. release runs on the owned thread, releasing EGL there and then quitting the looper.
 * getLooper exposes that thread's looper to callers.
 */
package com.lorrenia.stvideosdk.core.render;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.lorrenia.stvideosdk.core.gl.EglCore;
import com.lorrenia.stvideosdk.core.util.Logger;

public class SurfaceThread {

    private static final String TAG = SurfaceThread.class.getSimpleName();

    private final EglCore eglCoreWrapper;
    private final HandlerThread thread;
    private final Handler handler;

    public SurfaceThread(EGLContext sharedContext) {
        this.eglCoreWrapper = new EglCore(sharedContext);
        thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_FOREGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public Looper getLooper() {
        return thread.getLooper();
    }

    /**
     * Runs on the caller's thread and leaves the new surface current on that thread.
     */
    public void updateSurface(Object surface, int width, int height) {
        Logger.debug("updateSurfaceInSubEngineThread()-->>" + surface);
        this.eglCoreWrapper.createSurface(surface);
        eglCoreWrapper.makeCurrent();
    }

    /**
     * Also runs on the caller's thread, not on the owned one.
     */
    public void destroySurface() {
        Logger.debug("destroySurfaceInSubEngineThread()-->>");
        eglCoreWrapper.destroySurface();
    }

    public void release() {
        runOnThread(new ReleaseTask(this));
    }

    /**
     * Runs inline when already on the owned thread, so release completes at once there.
     */
    private void runOnThread(Runnable runnable) {
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private class ReleaseTask implements Runnable {

        private final SurfaceThread owner;

        public ReleaseTask(SurfaceThread owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            Logger.debug("ReleaseTask()-->>");
            // EGL is released on this thread before its looper quits.
            owner.eglCoreWrapper.release();

            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }
}
