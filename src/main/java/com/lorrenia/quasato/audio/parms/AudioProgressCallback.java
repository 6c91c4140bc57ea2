package com.lorrenia.quasato.audio.parms;

/**
 * Told the progress (0-100) of an offline audio job, its output file when it completes, or the
 * engine's error code.
 */
public interface AudioProgressCallback {
    void onComplete(String path);

    void onProgress(int progress);

    void onError(int errorCode);
}
