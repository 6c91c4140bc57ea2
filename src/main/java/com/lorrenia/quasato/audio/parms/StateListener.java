package com.lorrenia.quasato.audio.parms;

import com.lorrenia.quasato.audio.server.AudioServer;

/**
 * Told the outcome of a state change that the audio server ran on its own thread (the result
 * carries the command).
 */
public interface StateListener {

    default void onSetStatusComplete(AsyncResult<AudioServer.AudioCommand> result) {
    }
}
