/*
 * Sends named events with numbered dimensions to the Facebook app-events logger through one lazily
 * created shared instance.
 */
package com.lorrenia.quasato.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.lorrenia.framework.utils.StringUtils;

import java.util.Map;

public class EventLogger {

    private static final String TAG = EventLogger.class.getSimpleName();
    private static volatile EventLogger instance;
    private Context context;
    private AppEventsLogger facebookLogger;

    /**
     * Double-checked locking on the volatile field creates the instance once. The context passed
     * on later calls is ignored.
     */
    public static EventLogger getInstance(Context context) {
        if (instance == null) {
            synchronized (EventLogger.class) {
                if (instance == null) {
                    instance = new EventLogger(context);
                }
            }
        }
        return instance;
    }

    private EventLogger(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // an activity.
        this.context = context.getApplicationContext();
        facebookLogger = AppEventsLogger.newLogger(this.context);
    }

    public void logEvent(String category, String name) {
    }

    public void logEvent(String category, String name, long value) {
    }

    public void logEvent(String category, String name, String action) {
    }

    public void logEvent(String category, String name, long value, Map<Integer, String> dim) {
        // Delegates with a null action.
        logEvent(category, name, null, value, dim);
    }

    /**
     * Sends the event named {@code name} to the Facebook logger; a negative value logs it without a value.
     */
    public void logEvent(String category, String name, String action, long value, Map<Integer, String> dim) {
        Bundle bundle = new Bundle();
        if (dim != null && dim.size() > 0) {
            for (Map.Entry<Integer, String> entry : dim.entrySet()) {
                // Each integer key becomes a string parameter named "qm_" plus the key, so {3:
                // "vip"} yields qm_3 = "vip".
                String dimension = entry.getKey().toString();
                String dimensionValue = entry.getValue();
                bundle.putString("qm_" + dimension, dimensionValue);
            }
        }
        // An empty or null name sends nothing. A value of 0 is still sent as a value.
        if (!StringUtils.isEmpty(name)) {
            if (value >= 0) {
                facebookLogger.logEvent(name, value, bundle);
            } else {
                facebookLogger.logEvent(name, bundle);
            }
        }
    }

}
