/*
 * Callback that reports progress as a state value plus current and total counts.
 */
package com.lorrenia.stvideosdk.core.model;

public interface ProgressCallback {
    void onProgress(int state, int current, int total);
}
