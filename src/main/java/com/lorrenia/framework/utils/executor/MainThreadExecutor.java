package com.lorrenia.framework.utils.executor;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread, at once (queued behind pending main-thread work) or after a
 * delay.
 */
class MainThreadExecutor {

    private final Handler handler = new Handler(Looper.getMainLooper());

    void execute(Runnable runnable) {
        handler.post(runnable);
    }

    void executeDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
