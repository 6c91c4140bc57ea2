/*
 * Every method passes a fixed priority and a tag to Logger.print, so the line format, the "null"
 * text for a null message and the added stack trace are the same as Logger's. Tagless calls use
 * "Logger2". A null or empty tag given to a tagged form still ends up as "Logger", because print
 * puts in Logger's own tag.
 */
package com.lorrenia.framework.utils;

import android.util.Log;

/**
 * Tagged logging: the first argument of the two-argument forms is the tag. A one-argument call
 * logs under "Logger2".
 */
public class Logger2 {

    private static final String TAG = "Logger2";

    public static void log(String msg) {
        Logger.print(Log.DEBUG, TAG, msg, null);
    }

    public static void log(String tag, String msg) {
        Logger.print(Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, String msg, Throwable t) {
        Logger.print(Log.DEBUG, tag, msg, t);
    }

    public static void debug(String msg) {
        Logger.print(Log.DEBUG, TAG, msg, null);
    }

    public static void debug(String tag, String msg) {
        Logger.print(Log.DEBUG, tag, msg, null);
    }

    public static void d(String msg) {
        Logger.print(Log.DEBUG, TAG, msg, null);
    }

    public static void d(String tag, String msg) {
        Logger.print(Log.DEBUG, tag, msg, null);
    }

    public static void info(String msg) {
        Logger.print(Log.INFO, TAG, msg, null);
    }

    public static void info(String tag, String msg) {
        Logger.print(Log.INFO, tag, msg, null);
    }

    public static void i(String msg) {
        Logger.print(Log.INFO, TAG, msg, null);
    }

    public static void i(String tag, String msg) {
        Logger.print(Log.INFO, tag, msg, null);
    }

    public static void warn(String msg) {
        Logger.print(Log.WARN, TAG, msg, null);
    }

    public static void warn(String tag, String msg) {
        Logger.print(Log.WARN, tag, msg, null);
    }

    public static void error(String msg) {
        Logger.print(Log.ERROR, TAG, msg, null);
    }

    public static void error(String tag, String msg) {
        Logger.print(Log.ERROR, tag, msg, null);
    }

    /**
     * Only log, error and e have a form here that takes a Throwable; the other names cannot add a
     * stack trace.
     */
    public static void error(String tag, String msg, Throwable t) {
        Logger.print(Log.ERROR, tag, msg, t);
    }

    public static void e(String msg) {
        Logger.print(Log.ERROR, TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        Logger.print(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        Logger.print(Log.ERROR, tag, msg, t);
    }

    public static void logError(String msg) {
        Logger.print(Log.ERROR, TAG, msg, null);
    }

    public static void logError(String tag, String msg) {
        Logger.print(Log.ERROR, tag, msg, null);
    }

    /**
     * logTagged, like log and d with a tag, writes at DEBUG level.
     */
    public static void logTagged(String tag, String msg) {
        Logger.print(Log.DEBUG, tag, msg, null);
    }

    /**
     * printError is one more tagless ERROR alias; it writes to the Android log through
     * Log.println, not to standard error.
     */
    public static void printError(String msg) {
        Logger.print(Log.ERROR, TAG, msg, null);
    }
}
