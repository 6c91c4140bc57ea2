/*
 * Records cold and warm start durations as "performance" events in the shared EventLogger, each
 * with a single "duration" parameter and no source.
 */
package com.lorrenia.framework.log;

import java.util.Collections;

/**
 * Start-up times for the event log, in milliseconds.
 */
public class PerformanceLog {

    public static void logColdStart(long millis) {
        EventLogger.getInstance().logEvent("performance", "cold_start", null, Collections.singletonMap("duration", millis));
    }

    public static void logWarmStart(long millis) {
        EventLogger.getInstance().logEvent("performance", "warm_start", null, Collections.singletonMap("duration", millis));
    }
}
