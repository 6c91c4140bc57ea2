/*
 * Static entry points for running Runnables away from the caller. execute and executeWithMode hand
 * work to the executors that every AsyncTask in the process shares. postToBackground, postMain and
 * postDelayed all go to one shared MainThreadExecutor instance.
 */
package com.lorrenia.framework.utils.executor;

import android.os.AsyncTask;

import com.lorrenia.framework.utils.Logger2;

public class AsyncExecutor {
    private static final MainThreadExecutor backgroundExecutor = new MainThreadExecutor();
    private static final String tag = AsyncExecutor.class.getSimpleName();

    private AsyncExecutor() {
    }

    public static void execute(Runnable runnable) {
        executeWithMode(runnable, false);
    }

    /**
     * When serial is true, tasks run one at a time in submission order, queued behind any other
     * work on AsyncTask's serial executor. Otherwise they may run concurrently on its thread pool.
     */
    public static void executeWithMode(Runnable runnable, boolean serial) {
        Logger2.log(tag, "execute task serial: " + serial);
        if (serial) {
            AsyncTask.SERIAL_EXECUTOR.execute(runnable);
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
        }
    }

    public static void postToBackground(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        backgroundExecutor.executeDelayed(runnable, delay);
    }

    public static void postMain(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }
}
