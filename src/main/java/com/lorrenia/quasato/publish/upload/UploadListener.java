package com.lorrenia.quasato.publish.upload;

/**
 * Hears the publish tasks of UploadManager: progress (0-100) and state changes, by task id.
 */
public interface UploadListener {
    void onProgress(long taskId, int progress);

    void onStateChanged(long taskId, UploadState state);
}
