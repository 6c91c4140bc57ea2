/*
 * Callback that receives an integer progress value from a running operation.
 */
package com.lorrenia.quasato.common;

public interface ProgressListener {
    void onProgress(int progress);
}
