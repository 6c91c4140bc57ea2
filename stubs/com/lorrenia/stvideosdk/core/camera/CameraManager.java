/*
 * Stand-in (stubs/) for the video SDK's camera engine, which drives the device camera: this
 * build has no camera, so it opens none; it reports the preview size that the size code asks for,
 * keeps the state that the SDK reads, and delivers no frames.
 */
package com.lorrenia.stvideosdk.core.camera;

import android.hardware.Camera;

import com.lorrenia.stvideosdk.core.exception.STCameraException;
import com.lorrenia.stvideosdk.core.gl.GlRenderer;
import com.lorrenia.stvideosdk.core.model.Size;

public class CameraManager {
    private Camera.ErrorCallback errorCallback;
    private CameraInfo opened;
    private int sizeCode;
    private boolean flashlight;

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
    }

    public void setFlashlight(boolean on) throws STCameraException {
        if (opened == null) {
            throw new STCameraException(1005, "camera not opened");
        }
        flashlight = on;
    }

    public void closeCamera() {
        opened = null;
        flashlight = false;
    }
}
