/*
 * Client hooks for the render lifecycle and frames; RenderEngine calls onFramePrepare, then
 * onFrameDraw, and returns onFrameDraw's result.
 */
package com.lorrenia.stvideosdk.core.render;

import com.lorrenia.stvideosdk.core.model.CameraEvent;

public interface ExtendedRenderCallback {

    void onStart();

    void onSurfaceChanged(Object surface, int width, int height);

    void onFramePrepare(CameraEvent event);

    boolean onFrameDraw(CameraEvent event);

    void onFrameDone(CameraEvent event);

    void onStop();

    void onDestroy();
}
