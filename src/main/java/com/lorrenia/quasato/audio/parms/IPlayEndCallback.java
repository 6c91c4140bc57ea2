package com.lorrenia.quasato.audio.parms;

/**
 * Told when the audio engine's playback reaches its end.
 */
public interface IPlayEndCallback {
    void onPlayEnd();
}
