package com.lorrenia.quasato.video.camera;

import com.lorrenia.quasato.live.video.camera.CameraConfigInfo;
import com.lorrenia.quasato.live.video.camera.CameraParamSettingException;

/**
 * Stand-in for the capture engine's camera, which drives the device camera for the native
 * renderer: this build has no camera, so it opens none and delivers no frames; it reports the
 * preview size that it was made for (in the sensor's landscape orientation, turned 90 degrees) and
 * keeps the flashlight's state while a camera is open.
 */
public class CameraController {

    /** Told when the camera can't be used and when a preview frame is ready. */
    public interface CameraCallback {
        void onPermissionDismiss(String line);

        void onFrameAvailable();
    }

    private final int width;
    private final int height;
    private CameraCallback callback;
    private CameraConfigInfo opened;
    private boolean flashlightOn;

    public CameraController(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setCallback(CameraCallback callback) {
        this.callback = callback;
    }

    public CameraConfigInfo openCamera(int cameraFacingId) {
        opened = new CameraConfigInfo(90, height, width, cameraFacingId);
        return opened;
    }

    public void startPreview(int textureId) {
    }

    public void updateTexImage() {
    }

    public void autoFocus() {
    }

    public boolean isFlashlightOn() {
        return flashlightOn;
    }

    public void turnOnFlashlight() throws CameraParamSettingException {
        setFlashlight(true);
    }

    public void turnOffFlashlight() throws CameraParamSettingException {
        setFlashlight(false);
    }

    private void setFlashlight(boolean on) throws CameraParamSettingException {
        if (opened == null) {
            throw new CameraParamSettingException("camera not opened");
        }
        flashlightOn = on;
    }

    public void release() {
        opened = null;
        flashlightOn = false;
    }
}
