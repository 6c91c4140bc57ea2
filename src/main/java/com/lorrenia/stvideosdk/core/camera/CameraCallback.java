package com.lorrenia.stvideosdk.core.camera;

import com.lorrenia.stvideosdk.core.exception.STCameraException;

/**
 * Told when the camera fails to open, switch, take the preview texture or toggle its flashlight.
 */
public interface CameraCallback {

    void onOpenCameraFailed(STCameraException e);

    void onSwitchCameraFailed(STCameraException e);

    void onSetPreviewTextureCallback(STCameraException e);

    void onToggleFlashlightFailed(STCameraException e);
}
