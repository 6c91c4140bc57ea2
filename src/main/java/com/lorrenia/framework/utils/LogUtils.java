package com.lorrenia.framework.utils;

/**
 * Tagged logging with the Logger2 levels; a one-argument call has no tag of its own.
 */
public class LogUtils {

    public static void log(String tag, String msg) {
        Logger2.log(tag, msg);
    }

    public static void d(String msg) {
        Logger2.d(msg);
    }

    public static void d(String tag, String msg) {
        Logger2.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public static void i(String msg) {
        Logger2.i(msg);
    }

    public static void i(String tag, String msg) {
        Logger2.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Logger2.warn(tag, msg);
    }

    /** Logs where the caller was called from. */
    public static void printStack() {
        Logger2.d(android.util.Log.getStackTraceString(new Throwable()));
    }

    public static void e(String tag, String msg) {
        Logger2.e(tag, msg);
    }

    public static void error(String msg) {
        Logger2.error(msg);
    }

    public static void error(String tag, String msg) {
        Logger2.error(tag, msg);
    }
}
