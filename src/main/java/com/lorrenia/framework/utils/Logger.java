/*
 * Every public method passes a fixed priority to print, so the many names are aliases for the
 * debug, info, warn and error levels plus verbose. The tagless forms pass the "Logger" tag. print
 * is package-private and also writes every line for Logger2, so a change to how it builds a line
 * changes the output of both classes. A throwable never goes to Log as an argument; it is turned
 * into stack-trace text and added to the message.
 */
package com.lorrenia.framework.utils;

import android.util.Log;

/**
 * Static logging facade over android.util.Log. A call without a tag logs under "Logger"; the
 * short names (d, i, w, e) are the same levels as debug, info, warn and error.
 */
public class Logger {

    private static final String TAG = "Logger";

    /**
     * Builds the final line. A null message becomes the text "null", and a throwable adds a
     * newline and its full trace: msg "load" with an IOException logs "load", a line break, then
     * the trace. A null or empty tag falls back to "Logger" even when the caller is Logger2.
     */
    static void print(int priority, String tag, String msg, Throwable t) {
        String text = msg == null ? "null" : msg;
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        // Log.println takes the priority as a number, so this one call serves every level instead
        // of separate calls to Log.d, Log.e and the rest.
        Log.println(priority, tag == null || tag.isEmpty() ? TAG : tag, text);
    }

    public static void log(String msg) {
        print(Log.DEBUG, TAG, msg, null);
    }

    public static void log(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void log(String msg, Throwable t) {
        print(Log.DEBUG, TAG, msg, t);
    }

    public static void log(String tag, String msg, Throwable t) {
        print(Log.DEBUG, tag, msg, t);
    }

    public static void verbose(String msg) {
        print(Log.VERBOSE, TAG, msg, null);
    }

    public static void debug(String msg) {
        print(Log.DEBUG, TAG, msg, null);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String msg, Throwable t) {
        print(Log.DEBUG, TAG, msg, t);
    }

    public static void d(String msg) {
        print(Log.DEBUG, TAG, msg, null);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void info(String msg) {
        print(Log.INFO, TAG, msg, null);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void i(String msg) {
        print(Log.INFO, TAG, msg, null);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void warn(String msg) {
        print(Log.WARN, TAG, msg, null);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void w(String msg) {
        print(Log.WARN, TAG, msg, null);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void error(String msg) {
        print(Log.ERROR, TAG, msg, null);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void error(String msg, Throwable t) {
        print(Log.ERROR, TAG, msg, t);
    }

    public static void error(String tag, String msg, Throwable t) {
        print(Log.ERROR, tag, msg, t);
    }

    public static void e(String msg) {
        print(Log.ERROR, TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void e(String msg, Throwable t) {
        print(Log.ERROR, TAG, msg, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        print(Log.ERROR, tag, msg, t);
    }

    /**
     * logError and logException are more ERROR-level aliases, and they always use the "Logger"
     * tag.
     */
    public static void logError(String msg) {
        print(Log.ERROR, TAG, msg, null);
    }

    public static void logError(String msg, Throwable t) {
        print(Log.ERROR, TAG, msg, t);
    }

    public static void logException(String msg, Throwable t) {
        print(Log.ERROR, TAG, msg, t);
    }

    /**
     * The object's class and its toString, e.g. "User{...}" gives "User: User{...}"; null gives
     * "null".
     */
    public static String describe(Object obj) {
        // getSimpleName is empty for an anonymous class, so such an object comes out as ": "
        // followed by its toString.
        return obj == null ? "null" : obj.getClass().getSimpleName() + ": " + obj;
    }
}
