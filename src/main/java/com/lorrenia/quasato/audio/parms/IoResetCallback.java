package com.lorrenia.quasato.audio.parms;

/**
 * Told the outcome of tasks that the audio server ran on its own thread: a seek (the result
 * carries the position sought, ms), a state change (it carries the command) and the others. Each
 * is optional.
 */
public interface IoResetCallback extends LongRangeListener, StateListener {

    default void onResetIOComplete(AsyncResult result) {
    }
}
