package com.lorrenia.stvideosdk.core.model;

public interface RenderCallback {

    void onReady();

    /**
     * Called when the output surface changes, with the surface and its width and height.
     */
    void onFrame(Object object, int index, int total);
}
