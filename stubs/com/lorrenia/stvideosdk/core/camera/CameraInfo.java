/*
 * Stand-in (stubs/) for the video SDK's camera engine, which drives the device camera: this
 * build has no camera, so it opens none; it reports the preview size that the size code asks for,
 * keeps the state that the SDK reads, and delivers plain frames while its preview runs.
 */
package com.lorrenia.stvideosdk.core.camera;

/** The opened camera's preview size, in the sensor's (landscape) orientation. */
public class CameraInfo {
    private final int facing;
    private final int width;
    private final int height;

    public CameraInfo(int facing, int width, int height) {
        this.facing = facing;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
