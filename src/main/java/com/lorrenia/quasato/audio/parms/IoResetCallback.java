package com.lorrenia.quasato.audio.parms;

import com.lorrenia.quasato.audio.server.AudioServer;

/**
 * Told the outcome of tasks that the audio server ran on its own thread: a seek (the result
 * carries the position sought, ms), a state change (it carries the command) and the others. Each
 * is optional.
 */
public interface IoResetCallback {

    default void onResetIOComplete(AsyncResult result) {
    }

    default void onSeekComplete(AsyncResult<Long> result) {
    }

    default void onSetStatusComplete(AsyncResult<AudioServer.AudioCommand> result) {
    }
}
