package com.lorrenia.quasato.audio.parms;

/**
 * Listens to a recording session's audio. An implementation also implements
 * {@link IPlayEndCallback}, {@link IErrorCallback}, {@link IScoreCallback} and {@link INoteCallback},
 * which the engine is given.
 */
public interface PlaybackListener {
    void onError(int errorCode);
}
