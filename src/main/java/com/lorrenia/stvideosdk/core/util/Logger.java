package com.lorrenia.stvideosdk.core.util;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class Logger {
    private static final String TAG = "STVideoSDK";
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void debug(String msg) {
        if (!enabled) return;
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        if (!enabled) return;
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        if (!enabled) return;
        Log.v(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
