package com.lorrenia.framework.utils.performance;

import android.content.Context;

/**
 * Watches for objects that outlive their use: track() is called with a fragment or screen that has
 * just been torn down, and the monitor reports it if it is still reachable a while later.
 */
public abstract class PerformanceMonitor {

    private static final PerformanceMonitor INSTANCE = new DefaultPerformanceMonitor();

    public static PerformanceMonitor getInstance() {
        return INSTANCE;
    }

    public abstract void init(Context context);

    /**
     * Starts watching; objects tracked before are ignored.
     */
    public abstract void start();

    public abstract void track(Object object);

    /**
     * Turns the leak reports on or off.
     */
    public abstract void setLeakCanaryEnabled(boolean enabled);
}
