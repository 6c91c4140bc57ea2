package com.lorrenia.stvideosdk.core.model;

public interface RenderCallback {

    void onReady();

    /**
     * Called once per frame with its index and the total count.
     */
    void onFrame(Object object, int index, int total);
}
