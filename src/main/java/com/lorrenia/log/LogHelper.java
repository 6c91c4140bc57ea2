package com.lorrenia.log;

import android.util.Log;

import com.lorrenia.framework.utils.ScreenUtils2;

/**
 * Debug logging of the gateway's sync data: written to logcat in a debug build only.
 */
public class LogHelper {

    public static boolean isDebug() {
        return ScreenUtils2.isDebug();
    }

    /** msg may hold String.format places for args. */
    public static void d(String tag, String msg, Object... args) {
        if (!isDebug()) {
            return;
        }
        Log.d(tag, args.length == 0 ? msg : String.format(msg, args));
    }
}
