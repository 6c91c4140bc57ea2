package com.lorrenia.quasato.audio.parms;

/**
 * Told the outcome of a seek that the audio server ran on its own thread (the result carries the
 * position sought, ms).
 */
public interface LongRangeListener {

    default void onSeekComplete(AsyncResult<Long> result) {
    }
}
