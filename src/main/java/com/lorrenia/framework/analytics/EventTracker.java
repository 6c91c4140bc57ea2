package com.lorrenia.framework.analytics;

import android.content.Context;

import com.lorrenia.framework.log.EventLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks an analytics event: category, action, a value and custom dimensions (by index). With no
 * analytics service in the app, the event goes to the app's event log, the dimensions as
 * "dimension&lt;index&gt;" attributes.
 */
public class EventTracker {

    public static void track(Context context, String category, String action, long value, Map<Integer, String> dimensions) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("value", value);
        if (dimensions != null) {
            for (Map.Entry<Integer, String> entry : dimensions.entrySet()) {
                attributes.put("dimension" + entry.getKey(), entry.getValue());
            }
        }
        EventLogger.getInstance().logEvent(category, action, attributes);
    }
}
