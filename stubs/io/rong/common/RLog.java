package io.rong.common;

import android.util.Log;

/** Stand-in for RongCloud's RLog: its log lines go to Android's log. */
public class RLog {
    public static int e(String tag, String message) {
        return Log.e(tag, message);
    }
}
