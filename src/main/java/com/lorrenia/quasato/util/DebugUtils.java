package com.lorrenia.quasato.util;

import com.lorrenia.config.AppConfig;

/** Whether this is a debug build. */
public class DebugUtils {

    private DebugUtils() {
    }

    public static boolean isDebug() {
        return AppConfig.INSTANCE.isDebugMode();
    }
}
