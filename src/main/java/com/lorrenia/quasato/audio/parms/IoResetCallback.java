package com.lorrenia.quasato.audio.parms;

/**
 * Told the outcome of a task that the audio server ran on its own thread.
 */
public interface IoResetCallback {
    void onResetIOComplete(AsyncResult result);
}
