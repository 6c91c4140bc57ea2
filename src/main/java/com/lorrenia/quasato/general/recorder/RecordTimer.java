package com.lorrenia.quasato.general.recorder;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks on the main thread while a song is sung (every 50 ms), handing its listener the delay
 * (ms) that it was started with, by which the song's lyric is shown behind the engine's clock.
 */
public class RecordTimer {

    public interface Listener {
        void onTick(Long delay);
    }

    private static final long INTERVAL = 50L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private long delay;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (listener != null) {
                listener.onTick(delay);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start(long delay) {
        this.delay = delay;
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
