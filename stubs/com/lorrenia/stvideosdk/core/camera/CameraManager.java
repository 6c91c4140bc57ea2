/*
 * Stand-in (stubs/) for the video SDK's camera engine, which drives the device camera: this
 * build has no camera, so it opens none; it reports the preview size that the size code asks for,
 * keeps the state that the SDK reads, and while its preview runs it delivers a plain frame (it
 * sees nothing) to the preview's texture at its frame rate, on the thread that started the preview,
 * as a camera's frames reach their SurfaceTexture.
 */
package com.lorrenia.stvideosdk.core.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.lorrenia.stvideosdk.core.exception.STCameraException;
import com.lorrenia.stvideosdk.core.gl.GlRenderer;
import com.lorrenia.stvideosdk.core.model.Size;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CameraManager {
    /** The camera's frame rate. */
    private static final int FRAMES_PER_SECOND = 30;

    private Camera.ErrorCallback errorCallback;
    private CameraInfo opened;
    private int sizeCode;
    private boolean flashlight;
    /** The camera's frame clock while the preview runs. */
    private ScheduledExecutorService frames;

    public void setErrorCallback(Camera.ErrorCallback callback) {
        errorCallback = callback;
    }

    public CameraInfo openCamera(int facing, int sizeCode) throws STCameraException {
        this.sizeCode = sizeCode;
        Size portrait = Size.sizeForCode(sizeCode);
        opened = new CameraInfo(facing, portrait.height, portrait.width);
        return opened;
    }

    public CameraInfo switchCamera(int facing) throws STCameraException {
        closeCamera();
        return openCamera(facing, sizeCode);
    }

    public void startPreview(GlRenderer renderer) throws Exception {
        if (opened == null) {
            throw new IllegalStateException("camera not opened");
        }
        stopFrames();
        Looper looper = Looper.myLooper();
        Handler preview = new Handler(looper != null ? looper : Looper.getMainLooper());
        frames = Executors.newSingleThreadScheduledExecutor(run -> {
            Thread thread = new Thread(run, "camera frames");
            thread.setDaemon(true);
            return thread;
        });
        frames.scheduleAtFixedRate(() -> preview.post(renderer::frameAvailable), 0, 1000 / FRAMES_PER_SECOND, TimeUnit.MILLISECONDS);
    }

    private void stopFrames() {
        if (frames != null) {
            frames.shutdownNow();
            frames = null;
        }
    }

    public void setFlashlight(boolean on) throws STCameraException {
        if (opened == null) {
            throw new STCameraException(1005, "camera not opened");
        }
        flashlight = on;
    }

    public void closeCamera() {
        stopFrames();
        opened = null;
        flashlight = false;
    }
}
