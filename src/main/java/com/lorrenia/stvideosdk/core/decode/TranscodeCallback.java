package com.lorrenia.stvideosdk.core.decode;

import com.lorrenia.stvideosdk.core.exception.STVideoException;

/**
 * Progress (percent), end (completed or not) and errors of a transcode.
 */
public interface TranscodeCallback {

    void onProgress(int percent);

    void onFinish(boolean completed);

    void onError(STVideoException error);
}
