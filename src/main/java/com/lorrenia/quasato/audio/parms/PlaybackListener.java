package com.lorrenia.quasato.audio.parms;

/**
 * Listens to a recording session's audio: the engine is given it as its play-end, error, score
 * and note callback.
 */
public interface PlaybackListener extends PlayEventListener, IScoreCallback, INoteCallback {
    @Override
    void onError(int errorCode);
}
