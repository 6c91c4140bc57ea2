/*
 * Stand-in (stubs/) for the video SDK's OpenGL ES renderer, which this build can't run (no GL
 * context under the JVM): it keeps the state that the SDK's code reads and draws nothing.
 */
package com.lorrenia.stvideosdk.core.gl;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** Blends a watermark bitmap into the recorded frames. */
public class WatermarkOverlay {
    private Bitmap watermark;
    private Rect position;

    public void setWatermark(Bitmap watermark, Rect position) {
        this.watermark = watermark;
        this.position = position;
    }

    public void draw(int width, int height) {
    }

    public void release() {
        watermark = null;
    }
}
