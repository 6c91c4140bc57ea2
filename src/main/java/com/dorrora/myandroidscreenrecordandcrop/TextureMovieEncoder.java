/*
 * Runs an encoder thread with its own Looper that renders frames from a SurfaceTexture into a
 * video encoder's input surface through EGL. startRecording spawns the thread, waits under lock
 * until its handler exists, and then posts the start message. prepareEncoder builds the encoder,
 * the EGL surface, the cropping drawer, the texture and the SurfaceTexture, and hands its Surface
 * to the SurfaceReadyListener. Frame callbacks arrive on a separate thread and are posted back to
 * the encoder thread, which latches the image, queues a frame message and then draws and swaps.
 * stopRecording drains and releases everything, then quits the looper.
 */
package com.dorrora.myandroidscreenrecordandcrop;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.dorrora.myandroidscreenrecordandcrop.a.RecordingConfig;
import com.dorrora.myandroidscreenrecordandcrop.b.EglCore;
import com.dorrora.myandroidscreenrecordandcrop.b.ExternalTexture;
import com.dorrora.myandroidscreenrecordandcrop.b.WindowSurface;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class TextureMovieEncoder implements SurfaceTexture.OnFrameAvailableListener, Runnable {
    private static final String TAG = "TextureMovieEncoder";

    /**
     * Message codes handled by EncoderHandler; any code not listed there throws.
     */
    private static final int MSG_START_RECORDING = 0;
    private static final int MSG_STOP_RECORDING = 1;
    private static final int MSG_FRAME_AVAILABLE = 2;
    private static final int MSG_SET_TEXTURE_ID = 3;
    private static final int MSG_UPDATED_SHARED_CONTEXT = 4;
    private static final int MSG_QUIT = 6;

    /**
     * Written by the encoder thread and read by callers; volatile so they see it once ready is
     * true, and null again after the looper exits.
     */
    private volatile EncoderHandler handler;

    private final Object lock = new Object();        // guards ready/running
    /**
     * ready is true only while the encoder thread's handler exists; running stays true from
     * startRecording until the loop ends, which blocks a second start.
     */
    private boolean ready;
    private boolean running;

    private VideoEncoder videoEncoder;
    private float[] transformMatrix;
    private SurfaceTexture surfaceTexture;
    private FrameDrawer frameDrawer;
    private int textureId;
    private WindowSurface windowSurface;
    private EglCore eglCore;
    private Handler frameHandler;
    private HandlerThread handlerThread;
    private Surface surface;

    /**
     * Crop fractions reapplied when the drawer is rebuilt for a new shared context.
     */
    private float cropX;
    private float cropY;



    /**
     * Static, holding a weak reference, so a queued message does not keep the encoder alive;
     * messages for a collected encoder are dropped with a warning.
     */
    private static class EncoderHandler extends Handler {
        private WeakReference<TextureMovieEncoder> encoderRef;

        EncoderHandler(TextureMovieEncoder encoder) {
            encoderRef = new WeakReference<>(encoder);
        }

        @Override  // runs on encoder thread
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Object obj = inputMessage.obj;

            TextureMovieEncoder encoder = encoderRef.get();
            if(encoder == null) {
                Log.w(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch(what) {
                case MSG_START_RECORDING:
                    encoder.prepareEncoder((RecordingConfig) obj);
                    break;
                case MSG_STOP_RECORDING:
                    encoder.handleStopRecording();
                    break;
                case MSG_FRAME_AVAILABLE:
                    // Reassembles the 64-bit timestamp: arg1 holds the high 32 bits, and arg2
                    // holds the low bits, masked to avoid sign extension. For example, arg1=1 and
                    // arg2=-1 give 0x1FFFFFFFF.
                    long timestamp = (((long) inputMessage.arg1) << 32) |
                                     (((long) inputMessage.arg2) & 0xffffffffL);
                    encoder.handleFrameAvailable((float[]) obj, timestamp);
                    break;
                case MSG_SET_TEXTURE_ID:
                    encoder.handleSetTexture(inputMessage.arg1);
                    break;
                case MSG_UPDATED_SHARED_CONTEXT:
                    encoder.handleUpdatedSharedContext((EGLContext) inputMessage.obj);
                    break;
                case MSG_QUIT:
                    Log.d(TAG, "Exit encoder loop");
                    // Quitting the looper lets run() return and clear ready, running and handler.
                    Looper looper = Looper.myLooper();
                    if(looper != null)
                        looper.quit();
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    public void setFrameListener(final SurfaceReadyListener frameListener) {
        this.frameListener = frameListener;
    }

    private SurfaceReadyListener frameListener;

    void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    private RecordListener recordListener;

    /**
     * Blocks the caller until the new thread has created its handler, so handler is non-null when
     * the start message is sent. A second call while running only logs and returns.
     */
    void startRecording(RecordingConfig config) {
        synchronized(lock) {
            if(running) {
                logError("TextureMovieEncoder -> Encoder thread already running!!");
                return;
            } else {
                running = true;

                new Thread(this, "TextureMovieEncoder").start();
                logInfo("Encoder thread created!!");

                // The loop re-checks ready after every wakeup; interrupts are swallowed so the
                // wait continues.
                while(!ready) {
                    try {
                        lock.wait();
                    } catch(InterruptedException ie) {
                        // ignore
                    }
                }
            }
        }

        // Sent outside the lock; the encoder thread runs prepareEncoder when it handles this
        // message.
        handler.sendMessage(handler.obtainMessage(MSG_START_RECORDING, config));

        logInfo("startRecording execute over!");
    }

    @Override
    public void run() {
        // Looper.prepare must come before the Handler is created, because the Handler binds to
        // this thread's looper.
        Looper.prepare();
        // We need to create the Handler before reporting ready.
        synchronized(lock) {
            handler = new EncoderHandler(this);
            ready = true;
            lock.notify();    // wake up startRecording()
        }

        logInfo("Encoder thread running...");

        // Blocks here, processing messages, until MSG_QUIT calls quit.
        Looper.loop();

        Log.d(TAG, "Encoder thread exiting");
        synchronized(lock) {
            running = false;
            ready = false;
            handler = null;
        }
    }

    /**
     * Does nothing when the thread is not ready. Pending texture updates are removed first, and
     * stop is queued before quit so that draining and release run before the loop ends.
     */
    void stopRecording() {
        synchronized(lock) {
            if(!ready) {
                return;
            }
        }

        handler.removeCallbacks(updateTextureRunnable);
        synchronized(this) {
            handler.sendMessage(handler.obtainMessage(MSG_STOP_RECORDING));
            handler.sendMessage(handler.obtainMessage(MSG_QUIT));
        }
    }

    /**
     * Runs on the encoder thread. The window surface is made current before the texture is
     * created, so the texture belongs to this context.
     */
    private void prepareEncoder(RecordingConfig config) {
        videoEncoder = new VideoEncoder(config);
        videoEncoder.setRecordListener(recordListener);

        eglCore = new EglCore(config.eglContext, 1);
        windowSurface = new WindowSurface(eglCore, videoEncoder.getInputSurface(), true);
        windowSurface.makeCurrent();

        /** For capturing video frames */
        frameDrawer = new FrameDrawer(new ExternalTexture(ExternalTexture.TextureTarget.TEXTURE_EXT));

        frameDrawer.setCropX(config.cropX);   // 横向剪切
        frameDrawer.setCropY(config.cropY);   // 纵向剪切
        this.textureId = frameDrawer.getTextureId();
        Log.d(TAG, "Texture created id: " + textureId);

        // Frame-available callbacks are delivered on this separate thread, not on the encoder
        // thread.
        handlerThread = new HandlerThread("SurfaceFrameSender");
        handlerThread.start();
        frameHandler = new Handler(handlerThread.getLooper());

        surfaceTexture = new SurfaceTexture(textureId);
        // Below Lollipop no listener is registered, so no frame callbacks reach the encoder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            surfaceTexture.setOnFrameAvailableListener(this, frameHandler);
        }

        // Sets the size of the buffers that producers write through the Surface, taken from the
        // config.
        surfaceTexture.setDefaultBufferSize(config.width, config.height);

        // This Surface actually wraps the SurfaceTexture.
        surface = new Surface(surfaceTexture);
        // A local copy keeps a concurrent setFrameListener(null) from causing a null call between
        // the check and the use.
        SurfaceReadyListener l = frameListener;
        if(l != null)
            l.onSurfaceReady(surface);
    }

    /**
     * Drains the encoded output produced so far before the new frame is drawn with its transform
     * matrix; swapBuffers then presents the frame on the encoder's input surface.
     */
    private void handleFrameAvailable(float[] tr, long timestamp) {
        Log.d(TAG, "handleFrameAvailable tr=" + Arrays.toString(tr));

        final VideoEncoder encoder = videoEncoder;
        if(null != encoder)
            encoder.drainEncoder(false);

        frameDrawer.drawFrame(textureId, tr);
        windowSurface.swapBuffers();
    }

    /**
     * Does a final drain with true before the resources are released; it needs prepareEncoder to
     * have run, since videoEncoder is used without a null check.
     */
    private void handleStopRecording() {
        Log.d(TAG, "handleStopRecording");
        videoEncoder.drainEncoder(true);
        releaseEncoder();
    }

    private void handleSetTexture(int id) {
        Log.d(TAG, "handleSetTexture " + id);
        textureId = id;
    }

    /**
     * Tears down in order: the EGL surface, then the drawer (detached without releasing its
     * ExternalTexture), then the context. A new context sharing newSharedContext is created, and
     * the same window surface is recreated on it.
     */
    private void handleUpdatedSharedContext(EGLContext newSharedContext) {
        Log.d(TAG, "handleUpdatedSharedContext " + newSharedContext);

        // Release the EGLSurface and EGLContext.
        windowSurface.releaseEglSurface();
        frameDrawer.releaseEgl(false);
        eglCore.release();

        // Create a new EGLContext and recreate the WindowSurface / FrameDrawer.
        eglCore = new EglCore(newSharedContext, 1);
        windowSurface.recreate(eglCore);
        windowSurface.makeCurrent();

        frameDrawer = new FrameDrawer(new ExternalTexture(ExternalTexture.TextureTarget.TEXTURE_EXT));
        frameDrawer.setCropX(cropX);   // 横向剪切
        frameDrawer.setCropY(cropY);   // 纵向剪切
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Runs on the frame thread. updateTexImage is posted onto the encoder thread, where the
        // texture's context is current, and the frame is queued after the latch.
        handler.post(updateTextureRunnable);
    }

    /**
     * Touches surfaceTexture only while it is non-null, so a post that runs after releaseEncoder
     * does nothing.
     */
    private Runnable updateTextureRunnable = new Runnable() {
        @Override
        public void run() {
            if(surfaceTexture != null) {
                surfaceTexture.updateTexImage();
                onTextureFrame(surfaceTexture);
            }
        }
    };

    private void onTextureFrame(SurfaceTexture surfaceTexture) {
        // The SurfaceTexture timestamp of the image just latched, in nanoseconds.
        long timestamp = surfaceTexture.getTimestamp();
        enqueueFrame(surfaceTexture, timestamp);
    }

    /**
     * Runs on the encoder thread after the latch; the ready check keeps it from using a handler
     * that has been cleared.
     */
    private void enqueueFrame(SurfaceTexture st, long timestamp) {
        synchronized(lock) {
            if(!ready) {
                return;
            }
        }

        // A fresh array is sent with every frame message.
        float[] transformMatrix = new float[16];

        st.getTransformMatrix(transformMatrix);

        // Frames with a zero timestamp are skipped after the matrix has been read, so they are
        // never encoded.
        if(timestamp == 0) {
            Log.w(TAG, "HEY: got SurfaceTexture with timestamp of zero");
            return;
        }

        // Splits the 64-bit timestamp into arg1 and arg2 for handleMessage to rejoin; the int cast
        // keeps the low 32 bits.
        handler.sendMessage(handler.obtainMessage(MSG_FRAME_AVAILABLE, (int) (timestamp >> 32),
                                                  (int) timestamp, transformMatrix));
    }

    /**
     * Releases in order: the encoder, the Surface before its SurfaceTexture, and the window
     * surface before its EGL context, then stops the frame callback thread. Each field is nulled,
     * so a second call does nothing.
     */
    private void releaseEncoder() {
        if(videoEncoder != null) {
            videoEncoder.release();
            videoEncoder = null;
        }
        if(surface != null) {
            surface.release();
            surface = null;
        }
        if(surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if(windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if(frameDrawer != null) {
            frameDrawer.releaseEgl(false);
            frameDrawer = null;
        }
        if(eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        if(frameHandler != null) {
            frameHandler = null;
        }
        if(handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    /**
     * Receives the Surface that wraps the SurfaceTexture; whatever draws into that Surface feeds
     * the encoder.
     */
    public interface SurfaceReadyListener {
        void onSurfaceReady(Surface surface);
    }

    private void logInfo(String msg) {
        Log.d(TAG, TAG + " -> " + msg);
    }

    private void logError(String msg) {
        Log.e(TAG, TAG + " -> " + msg);
    }

}
