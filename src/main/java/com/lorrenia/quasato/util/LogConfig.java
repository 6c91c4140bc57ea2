package com.lorrenia.quasato.util;

import com.lorrenia.config.AppConfig;

/**
 * Whether the upload jobs log their requests and report their native API steps: in debug builds
 * only.
 */
public class LogConfig {

    private LogConfig() {
    }

    public static boolean isEnabled() {
        return AppConfig.INSTANCE.isDebugMode();
    }
}
