/*
 * Wraps a player of two audio paths: it picks an implementation by Android API level and forwards
 * seek, start, cancel and listener calls to it, ignoring them when no implementation was chosen.
 */
package com.lorrenia.quasato.controller;

import android.os.Build;

import com.lorrenia.quasato.audio.AudioPlayerApi16;
import com.lorrenia.quasato.audio.AudioPlayerApi18;
import com.lorrenia.quasato.audio.CorrectionTask;
import com.lorrenia.quasato.audio.PlaybackCallbacks;

public class PlayerWrapper implements CorrectionTask {
    public interface PlayerBackend {

        void seek(long ms, long latencyMs);

        void start();

        void cancel();

        int getPosition();

        void setListener(PlaybackCallbacks.Listener l);
    }

    private PlayerBackend backend;

    /**
     * API 18 and above use AudioPlayerApi18, and API 16 and 17 use AudioPlayerApi16. Below 16 the
     * backend stays null, and every method of the wrapper then does nothing.
     */
    public PlayerWrapper(String pathA, String pathB) {
        if (Build.VERSION.SDK_INT >= 18) {
            backend = new AudioPlayerApi18(pathA, pathB);
        } else if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 18) {
            backend = new AudioPlayerApi16(pathA, pathB);
        }
    }

    public void seek(long ms, long latencyMs) {
        if (backend != null)
            backend.seek(ms, latencyMs);
    }

    public void start() {
        if (backend != null)
            backend.start();
    }

    @Override
    public void cancel() {
        if (backend != null) {
            backend.cancel();
        }
    }

    public void pause() {
        if (backend != null) {
            backend.getPosition();
        }
    }

    /**
     * A null listener is never forwarded to the backend.
     */
    public void setListener(PlaybackCallbacks.Listener listener) {
        if (listener != null && backend != null)
            backend.setListener(listener);
    }

}
