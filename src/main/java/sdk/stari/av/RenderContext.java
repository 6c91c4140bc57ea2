/*
 * Owns one EGL display, context and surface, created and destroyed on a private HandlerThread. The
 * constructor blocks while create runs there. draw and release go through run, which posts the
 * work, waits on a latch and rethrows any RuntimeException on the caller's thread. draw makes the
 * context current first. The swap methods call EGL on whatever thread calls them: inside draw
 * work, that is the context's thread with the context current.
 */
package sdk.stari.av;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * A GLES 2 context on a thread of its own. It draws into a window (a Surface or SurfaceTexture)
 * or, without one, into a 1x1 pbuffer, and can share its objects with another context. draw()
 * runs its work on that thread with the context current and returns when the work is done.
 */
class RenderContext {
    /**
     * The attribute of EGL_ANDROID_recordable, which EGL14 does not define. It asks for a config
     * whose surfaces can feed a video encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private final HandlerThread mThread;
    private final Handler mHandler;
    private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;

    RenderContext(Object window, RenderContext shared) {
        mThread = new HandlerThread("RenderContext");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        // Read on the caller's thread. A constructed RenderContext has already finished create, so
        // its context is set unless it was released.
        EGLContext sharedContext = shared != null ? shared.mContext : EGL14.EGL_NO_CONTEXT;
        // Not made current here: the context does not exist until create has run.
        run(() -> create(window, sharedContext), false);
    }

    void draw(Runnable work) {
        run(work, true);
    }

    void swap() {
        EGL14.eglSwapBuffers(mDisplay, mSurface);
    }

    void swap(long presentationTimeNs) {
        // Sets the presentation time, in nanoseconds, of the frame that the following swap
        // submits.
        EGLExt.eglPresentationTimeANDROID(mDisplay, mSurface, presentationTimeNs);
        EGL14.eglSwapBuffers(mDisplay, mSurface);
    }

    void release() {
        run(() -> {
            // The context is unbound before it is destroyed, so EGL can free it at once rather
            // than when it stops being current.
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mDisplay, mSurface);
            EGL14.eglDestroyContext(mDisplay, mContext);
            EGL14.eglReleaseThread();
            mSurface = EGL14.EGL_NO_SURFACE;
            mContext = EGL14.EGL_NO_CONTEXT;
        }, false);
        mThread.quitSafely();
    }

    private void create(Object window, EGLContext sharedContext) {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version goes into version[0] and the minor into version[1].
        if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one config; a count of 0 means none matched the attributes.
        if (!EGL14.eglChooseConfig(mDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("no EGL config");
        }
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mContext = EGL14.eglCreateContext(mDisplay, configs[0], sharedContext, contextAttributes, 0);
        if (window != null) {
            mSurface = EGL14.eglCreateWindowSurface(mDisplay, configs[0], window, new int[]{EGL14.EGL_NONE}, 0);
        } else {
            // Without a window, a 1x1 pbuffer gives the context a surface to be made current with.
            int[] size = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
            mSurface = EGL14.eglCreatePbufferSurface(mDisplay, configs[0], size, 0);
        }
        if (mContext == EGL14.EGL_NO_CONTEXT || mSurface == EGL14.EGL_NO_SURFACE) {
            // A failed context or surface aborts with the EGL error code; run rethrows this from
            // the constructor.
            throw new RuntimeException("EGL context or surface failed: " + EGL14.eglGetError());
        }
    }

    /**
     * Runs work on the context's thread and waits for it; a call from that thread runs at once.
     */
    private void run(Runnable work, boolean makeCurrent) {
        Runnable task = () -> {
            if (makeCurrent) {
                EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
            }
            work.run();
        };
        // On the context's own thread the work runs inline, since waiting for a posted task there
        // would block the very looper that must run it.
        if (Looper.myLooper() == mThread.getLooper()) {
            task.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        // An array, so the posted lambda can hand its exception back.
        RuntimeException[] failure = new RuntimeException[1];
        mHandler.post(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                failure[0] = e;
            } finally {
                // The latch is released even for an Error, which is not rethrown to the caller.
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; the work may still be running on the context's
            // thread.
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
