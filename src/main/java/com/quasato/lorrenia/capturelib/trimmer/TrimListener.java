package com.quasato.lorrenia.capturelib.trimmer;

/**
 * Told how trimming a video goes: started, finished with the trimmed video and its sound, or
 * failed. The calls may come from a worker thread.
 */
public interface TrimListener {
    void onTrimStart();

    void onTrimFinished(String outputVideoPath, String outputAudioPath);

    void onTrimError();
}
