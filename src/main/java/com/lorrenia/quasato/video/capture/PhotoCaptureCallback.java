/*
 * Reports a photo capture result: an exception on failure, otherwise the saved image path.
 */
package com.lorrenia.quasato.video.capture;

public interface PhotoCaptureCallback {
    void onError(Exception e);
    void onCaptured(String imgPath);
}
