package com.lorrenia.framework.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Work for the main thread, and work off it.
 */
public class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return MAIN;
    }

    /**
     * Runs at once when called on the main thread, else queues it there.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    /** Runs runnable on a pooled background thread. */
    public static void runInBackground(Runnable runnable) {
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(runnable);
    }

    /** Takes runnable off the main thread's queue (posted, delayed or not). */
    public static void removeCallbacks(Runnable runnable) {
        MAIN.removeCallbacks(runnable);
    }
}
