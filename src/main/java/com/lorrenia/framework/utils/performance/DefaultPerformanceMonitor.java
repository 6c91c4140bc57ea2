package com.lorrenia.framework.utils.performance;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.Logger2;

import java.lang.ref.WeakReference;

/**
 * Checks each tracked object five seconds after it was tracked (after a garbage collection) and
 * logs those still alive as possible leaks, while the leak reports are on (the develop page's Leak
 * Canary setting, off until turned on there).
 */
public class DefaultPerformanceMonitor extends PerformanceMonitor {

    private static final String TAG = "PerformanceMonitor";
    private static final long CHECK_DELAY_MS = 5000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean started;
    private volatile boolean leakReportsEnabled = true;

    @Override
    public void init(Context context) {
        leakReportsEnabled = AppPreferences.INSTANCE.getLeakCanary();
    }

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void track(Object object) {
        if (!started || !leakReportsEnabled || object == null) {
            return;
        }
        final WeakReference<Object> ref = new WeakReference<>(object);
        final String name = object.getClass().getName();
        handler.postDelayed(() -> {
            Runtime.getRuntime().gc();
            if (ref.get() != null) {
                Logger2.warn(TAG, "possible leak: " + name + " still alive " + CHECK_DELAY_MS + " ms after it was torn down");
            }
        }, CHECK_DELAY_MS);
    }

    @Override
    public void setLeakCanaryEnabled(boolean enabled) {
        leakReportsEnabled = enabled;
    }
}
