package com.lorrenia.quasato.audio.parms;

/**
 * Told when the audio engine's playback reaches its end and when the engine fails.
 */
public interface PlayEventListener extends IPlayEndCallback, IErrorCallback {
}
