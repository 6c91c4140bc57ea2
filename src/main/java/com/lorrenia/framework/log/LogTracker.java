package com.lorrenia.framework.log;

import java.util.Map;

/**
 * Tracks user actions (page, action, source, parameters) into the event log.
 */
public class LogTracker {

    private static final LogTracker INSTANCE = new LogTracker();

    public static LogTracker getInstance() {
        return INSTANCE;
    }

    public void track(String page, String action, String source, Map<String, ?> params) {
        EventLogger.getInstance().logEvent(page, action, source, params);
    }

    /**
     * Uploads what was tracked so far.
     */
    public static void flush() {
        EventLogger.getInstance().flush();
    }
}
