package com.lorrenia.quasato.audio;

/**
 * The callbacks of the audio players that run a file through the codec.
 */
public final class PlaybackCallbacks {

    private PlaybackCallbacks() {
    }

    /** Told the progress (0-100), the end, or the failure of a run. */
    public interface Listener {
        void onProgress(int progress);

        void onComplete();

        void onError(String message);
    }
}
