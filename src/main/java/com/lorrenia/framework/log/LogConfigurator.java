package com.lorrenia.framework.log;

import android.content.Context;

import com.lorrenia.config.AppConfig;
import com.lorrenia.log.AppLogger;

/**
 * Sets up logging for the process: configure(context).apply() readies the module log files, and
 * debug builds write them from the start.
 */
public class LogConfigurator {

    private final Context context;

    private LogConfigurator(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LogConfigurator configure(Context context) {
        return new LogConfigurator(context);
    }

    public void apply() {
        AppLogger.init(context);
        AppLogger.setDebugEnabled(AppConfig.INSTANCE.isDebugMode());
    }
}
