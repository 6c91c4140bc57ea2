/*
 * Hooks that RenderThread calls on its own thread for start, surface changes, events, finished
 * frames, stop and destroy.
 */
package com.lorrenia.stvideosdk.core.render;

import com.lorrenia.stvideosdk.core.model.CameraEvent;

public interface RenderCallback {

    void onStart();

    void onSurfaceChanged(Object surface, int width, int height);

    boolean onFrame(CameraEvent event);

    void onFrameDone(CameraEvent event);

    void onStop();

    void onDestroy();
}
