package com.lorrenia.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Whether a context (or the activity behind it) can still show things: an activity is alive until
 * it starts finishing or is destroyed; any other non-null context counts as alive.
 */
public class ActivityHelper {

    /**
     * The same checks as instance calls, for the Kotlin callers that reach them as
     * ActivityHelper.checker.x(context).
     */
    public static final Checker checker = new Checker();

    public static class Checker {
        public boolean isActivityAlive(Context context) { return isContextAlive(context); }
        public boolean isActivityValid(Context context) { return isContextAlive(context); }
        public boolean isContextAlive(Context context) { return ActivityHelper.isContextAlive(context); }
        public boolean isContextValid(Context context) { return isContextAlive(context); }
        public boolean isActivityDestroyed(Context context) { return !isContextAlive(context); }
        public boolean isContextDestroyed(Context context) { return !isContextAlive(context); }
    }

    /**
     * The activity that context is, or wraps; null when there is none.
     */
    static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                break;
            }
            current = base;
        }
        return null;
    }

    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        Activity activity = findActivity(context);
        return activity == null || !(activity.isFinishing() || activity.isDestroyed());
    }

    public static boolean isActivityAlive(Context context) {
        return isContextAlive(context);
    }

    public static boolean isActivityValid(Context context) {
        return isContextAlive(context);
    }

    public static boolean isContextValid(Context context) {
        return isContextAlive(context);
    }

    public static boolean isActivityDestroyed(Context context) {
        return !isContextAlive(context);
    }

    public static boolean isContextDestroyed(Context context) {
        return !isContextAlive(context);
    }

    public static boolean checkIsContextDestroyed(Context context) {
        return !isContextAlive(context);
    }

    public static boolean isActivityFinishing(Activity activity) {
        return activity == null || activity.isFinishing();
    }
}
