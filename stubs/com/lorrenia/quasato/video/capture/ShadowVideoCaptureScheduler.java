/*
 * Stand-in (stubs/) for the native media engine (libmediaengine) under the capture scheduler: a
 * Robolectric shadow of VideoCaptureScheduler's native methods, registered for every run (the
 * start's and the tests', src/test/resources/robolectric.properties). It answers as a plain engine
 * without a GPU: preparing its render context opens the scheduler's camera and starts its preview on
 * the engine's camera texture, through the scheduler's own callbacks, as the library does; destroying
 * the context releases the camera. It draws no filter, beauty or watermark on any surface; its other
 * methods do nothing (nothing in the build records or takes a picture through the scheduler).
 */
package com.lorrenia.quasato.video.capture;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VideoCaptureScheduler.class)
public class ShadowVideoCaptureScheduler {

    /** The engine's camera texture (the library makes one OES texture per render context). */
    private static final int CAMERA_TEXTURE_ID = 1;

    @RealObject
    private VideoCaptureScheduler scheduler;

    @Implementation
    protected void nativePrepareEGLContext(Surface surface, int previewWidth, int previewHeight, int encodeWidth, int encodeHeight, int cameraFacingId) {
        scheduler.configCameraFromNative(cameraFacingId);
        scheduler.startPreviewFromNative(CAMERA_TEXTURE_ID);
    }

    @Implementation
    protected void nativeDestroyEGLContext() {
        scheduler.releaseCameraFromNative();
    }
}
