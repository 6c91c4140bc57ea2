package com.lorrenia.quasato.audio.parms;

/**
 * Told by the audio engine's offline processors (pitch correction, gain) how far a file's
 * processing has come, and when it ends.
 */
public interface ICorrectionCallback {
    void onProgress(int progress);

    void onFinish(int result);
}
