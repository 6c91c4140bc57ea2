/*
 * A reduced hook set with only start, surface-change and per-event calls.
 */
package com.lorrenia.stvideosdk.core.render;

import com.lorrenia.stvideosdk.core.model.CameraEvent;

public interface SimpleRenderCallback {

    void onStart();

    void onSurfaceChanged(Object surface, int width, int height);

    boolean onFrame(CameraEvent event);
}
