package com.lorrenia.quasato.audio.parms;

/**
 * Told the error code when the audio engine fails while it runs.
 */
public interface IErrorCallback {
    void onError(int errorCode);
}
