package com.lorrenia.quasato.audio.parms;

/**
 * Told a sentence's score and the running total while the singer records.
 */
public interface IScoreCallback {
    void onScoreChanged(int sentence, int score, int total);
}
