/*
 * Stand-in (stubs/) for the native media engine (libmediaengine) under the video recording
 * scheduler: a Robolectric shadow of SMVideoRecordingScheduler's native methods, registered for every
 * run (src/test/resources/robolectric.properties). As ShadowVideoCaptureScheduler, it answers as an
 * engine without a GPU: preparing its render context opens the scheduler's camera and starts its
 * preview through the scheduler's own callbacks, destroying it releases the camera; encoding keeps its
 * state (started, paused, stopped) and the output size asked for, and its stop closes the encoder
 * through the scheduler, as the library does. It draws and encodes no frame; its other methods do
 * nothing.
 */
package com.lorrenia.quasato.video;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SMVideoRecordingScheduler.class)
public class ShadowSMVideoRecordingScheduler {

    /** The engine's camera texture (one OES texture per render context). */
    private static final int CAMERA_TEXTURE_ID = 1;

    public enum Encoding { NONE, RUNNING, PAUSED, STOPPED }

    @RealObject
    private SMVideoRecordingScheduler scheduler;
    private Encoding encoding = Encoding.NONE;
    private int outputWidth;
    private int outputHeight;

    @Implementation
    protected void prepareEGLContext(Surface surface, int wndWidth, int wndHeight, int cameraFacingId) {
        scheduler.configCameraFromNative(cameraFacingId);
        scheduler.startPreviewFromNative(CAMERA_TEXTURE_ID);
    }

    @Implementation
    protected void destroyEGLContext() {
        scheduler.releaseCameraFromNative();
    }

    @Implementation
    protected void startEncoding(int outputWidth, int outputHeight, int totalTime, int bitRate, int frameRate, int rotation, boolean isCamera, int codecType) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        encoding = Encoding.RUNNING;
    }

    @Implementation
    protected void pauseEncoding() {
        encoding = Encoding.PAUSED;
    }

    @Implementation
    protected void resumeEncoding() {
        encoding = Encoding.RUNNING;
    }

    @Implementation
    protected void stopEncoding() {
        encoding = Encoding.STOPPED;
        scheduler.closeMediaCodecCalledFromNative();
    }

    public Encoding getEncoding() {
        return encoding;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }
}
