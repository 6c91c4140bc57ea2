/*
 * Runs an EGL context on a dedicated foreground HandlerThread and dispatches camera events to a
 * RenderCallback there. The public methods post tasks to that thread: start makes a 1x1
 * placeholder surface current and reports onStart, updateSurface swaps in a window surface,
 * destroySurface drops it, and release tears everything down and quits the looper. Events pass
 * through messageQueue, and each posted DrainTask takes one of them, so handling follows enqueue
 * order. An event with what 1003 is dropped, with its RenderFrame owner notified, when the EGL
 * context is invalid. Queueing any event onto a backlog of 1000 first discards the whole backlog.
 */
package com.lorrenia.stvideosdk.core.render;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.view.Surface;

import com.lorrenia.stvideosdk.core.exception.STVideoException;
import com.lorrenia.stvideosdk.core.gl.EglCore;
import com.lorrenia.stvideosdk.core.util.Logger;
import com.lorrenia.stvideosdk.core.model.CameraEvent;
import com.lorrenia.stvideosdk.core.model.ErrorCallback;
import com.lorrenia.stvideosdk.core.model.RenderFrame;

import java.util.ArrayDeque;
import java.util.Deque;

public class RenderThread {

    private static final String TAG = RenderThread.class.getSimpleName();

    private final EglCore eglCoreWrapper;
    private final RenderCallback callback;

    private ImageReader imageReader;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    /**
     * Guarded by its own monitor; it is written from any caller thread and read by DrainTask on
     * the render thread.
     */
    private final Deque<CameraEvent> messageQueue = new ArrayDeque<>();

    private final HandlerThread thread;
    private final Handler handler;

    private ErrorCallback listener;

    /**
     * One shared instance is posted once for each enqueued event.
     */
    private Runnable drainTask = new DrainTask(this);

    public RenderThread(RenderCallback callback) {
        this.imageReader = null;
        this.surface = null;

        this.callback = callback;
        // Has no shared context, so this is the root context that RenderEngine hands to other
        // threads.
        this.eglCoreWrapper = new EglCore(null);

        thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_FOREGROUND);
        thread.start();

        handler = new Handler(thread.getLooper());
    }

    public void setListener(ErrorCallback listener) {
        this.listener = listener;
    }

    public void start() {
        log("startEngine()--->>>");
        handler.post(new StartTask(this));
    }

    public EGLContext getEglContext() {
        log("getEGLContext()--->>>");
        return eglCoreWrapper.getEglContext();
    }

    public void updateSurface(Object surface, int width, int height) {
        log("updateSurfaceInSubEngineThread()--->>>");
        runOnRenderThread(new UpdateSurfaceTask(this, surface, width, height));
    }

    public void destroySurface() {
        log("destroySurface()--->>>");
        runOnRenderThread(new DestroySurfaceTask(this));
    }

    /**
     * The listener is cleared on the caller's thread immediately, possibly before ReleaseTask
     * runs, so errors raised by tasks still pending are not reported.
     */
    public void release() {
        log("release()--->>>");
        runOnRenderThread(new ReleaseTask(this));
        listener = null;
    }

    public void enqueue(CameraEvent msg) {

        // Frames are checked against the context before queueing, and each discarded frame gets
        // notifyOwner, as on every path here that drops one.
        if (msg.what == 1003) {
            if (eglCoreWrapper.isContextValid()) {
                synchronized (messageQueue) {
                    // Once 1000 events are pending, the whole backlog is discarded rather than
                    // only the oldest, and every RenderFrame in it is notified before the new
                    // event is added. Drain tasks already posted then find the queue empty or take
                    // newer events.
                    if (messageQueue.size() >= 1000) {
                        for (CameraEvent pending : messageQueue) {
                            if (pending.obj instanceof RenderFrame) {
                                ((RenderFrame) pending.obj).notifyOwner();
                            }
                        }
                        messageQueue.clear();
                    }
                    messageQueue.add(msg);
                }
                handler.post(drainTask);
            } else {
                log("postRenderFrameMsg()--->>EGLContextInvalid--->>>" + msg);
                RenderFrame frame = (RenderFrame) msg.obj;
                if (frame != null) {
                    frame.notifyOwner();
                }
            }
        } else {
            // Other events are queued even when there is no valid context.
            synchronized (messageQueue) {
                messageQueue.add(msg);
            }
            handler.post(drainTask);
        }
    }

    private void dispatchMessage(CameraEvent msg, boolean sync) {
        if (msg.what == 1003) {
            // The context is checked again on the render thread because it can change between
            // enqueue and dispatch.
            if (eglCoreWrapper.isContextValid()) {
                callback.onFrame(msg);
                // Without a window surface the frame is still drawn and onFrameDone is still
                // called, but nothing is presented.
                if (eglCoreWrapper.isSurfaceReady()) {
                    eglCoreWrapper.swapBuffers();
                }
                callback.onFrameDone(msg);
            } else {
                log("handleRenderMsg()--->>EGLContextInvalid--->>>" + msg);
                RenderFrame frame = (RenderFrame) msg.obj;
                if (frame != null) {
                    frame.notifyOwner();
                }
            }
        } else if (msg.what == 1005) {
            // The context must be made current first; if that fails, the event is skipped with
            // neither onFrame nor onFrameDone.
            if (eglCoreWrapper.makeCurrent()) {
                callback.onFrame(msg);

                // presentation time is packed into the two int arguments
                long ts = ((long) msg.arg1 << 32) | (((long) msg.arg2) & 0xFFFFFFFFL);
                // The low word is masked so a negative arg2 does not sign-extend over arg1: arg1 =
                // 1 and arg2 = -1 give 8,589,934,591.
                eglCoreWrapper.setPresentationTime(ts);
                eglCoreWrapper.swapBuffers();

                callback.onFrameDone(msg);
            }
        } else {
            // Any other what goes only to onFrame, with no swap and no onFrameDone.
            callback.onFrame(msg);
        }
    }

    private static class StartTask implements Runnable {

        private final RenderThread owner;

        public StartTask(RenderThread owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // 1x1 placeholder surface so the EGL context can be made current
            if (Build.VERSION.SDK_INT >= 19) {
                // ImageReader is available from API 19; below that, a SurfaceTexture on texture
                // name 0 backs the placeholder surface.
                owner.imageReader = ImageReader.newInstance(1, 1, PixelFormat.RGBA_8888, 1);
                owner.surface = owner.imageReader.getSurface();
            } else {
                owner.surfaceTexture = new SurfaceTexture(0);
                owner.surface = new Surface(owner.surfaceTexture);
            }

            // The context has to be current before onStart so the callback can issue GL calls; the
            // result of makeCurrent is only logged.
            owner.eglCoreWrapper.createSurface(owner.surface);
            boolean makeCurrent = owner.eglCoreWrapper.makeCurrent();
            owner.log("StartEngineTask()--->>>makeCurrent = " + makeCurrent);
            owner.callback.onStart();
        }
    }

    private static class UpdateSurfaceTask implements Runnable {

        private final RenderThread owner;

        private final Object surface;
        private final int width;
        private final int height;

        public UpdateSurfaceTask(RenderThread owner, Object newSurface, int newWidth, int newHeight) {
            this.owner = owner;
            this.surface = newSurface;
            this.width = newWidth;
            this.height = newHeight;
        }

        @Override
        public void run() {
            Logger.debug("UpdateSurfaceTask()--->>" + "createSurface");
            // Only a valid android.view.Surface is accepted; anything else leaves the current
            // surface in place.
            if (surface == null || !(surface instanceof Surface)) {
                Logger.debug("UpdateSurfaceTask()--->>" + "newSurface is not Surface!");
                return;
            }
            final Surface s = (Surface) surface;
            if (!s.isValid()) {
                Logger.debug("UpdateSurfaceTask()--->>" + "Surface is invalid");
                return;
            }
            // The old surface is released and the thread sleeps 30 ms before the new one is
            // created; an interrupted sleep is printed and creation goes on.
            owner.eglCoreWrapper.releaseSurface();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            boolean result = false;
            // A RuntimeException is reported with code 4097 and leaves result false, so neither
            // makeCurrent nor onSurfaceChanged runs.
            try {
                result = owner.eglCoreWrapper.createSurface(s);
            } catch (RuntimeException e) {
                Logger.error("mEglCoreWrapper.createSurface() error", e);
                if (owner.listener != null) {
                    owner.listener.onError(4097, new STVideoException("mEglCoreWrapper.createSurface() error", e));
                }
            }

            if (!result) {
                return; // 当前surface有问题
            }
            boolean makeCurrent = owner.eglCoreWrapper.makeCurrent();

            owner.log("UpdateSurfaceTask()--->>>makeCurrent = " + makeCurrent);

            owner.callback.onSurfaceChanged(s, width, height);
        }
    }

    private static class DestroySurfaceTask implements Runnable {

        private final RenderThread owner;

        public DestroySurfaceTask(RenderThread owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // The elapsed milliseconds for destroying the surface and the onStop callback are
            // logged.
            long t = System.currentTimeMillis();
            owner.eglCoreWrapper.destroySurface();
            owner.callback.onStop();
            long cost = (System.currentTimeMillis() - t);
            Logger.debug("destroyWindowSurface()--->>" + "cost time : " + cost);
        }
    }

    private static class ReleaseTask implements Runnable {

        private final RenderThread owner;

        public ReleaseTask(RenderThread owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // onDestroy runs before the EGL core is released, so the callback still has its
            // context.
            owner.callback.onDestroy();

            owner.eglCoreWrapper.release();

            // The placeholder surface and its backing object are released after EGL.
            if (owner.surface != null)
                owner.surface.release();
            if (owner.imageReader != null)
                owner.imageReader.close();
            if (owner.surfaceTexture != null)
                owner.surfaceTexture.release();

            // Quitting the looper ends the thread, and tasks posted after this are not run.
            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }

    private class DrainTask implements Runnable {

        private final RenderThread owner;

        public DrainTask(RenderThread owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            CameraEvent msg = null;
            // Takes one event under the lock and dispatches it outside the lock, so enqueue is not
            // blocked while a frame renders.
            synchronized (owner.messageQueue) {
                msg = owner.messageQueue.poll();
            }
            if (msg != null) {
                owner.dispatchMessage(msg, true);
            }
        }
    }

    private void runOnRenderThread(Runnable runnable) {
        // Runs inline when already on the render thread, e.g. when a callback calls release, so
        // the task is not queued behind pending work.
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private void log(String msg) {
        Logger.debug(msg);
    }
}
