package com.lorrenia.quasato.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lorrenia.framework.state.StateManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells when the app comes to the foreground (its first page starts) and goes to the background
 * (its last page stops), and which page is shown.
 */
public class PageTracker implements Application.ActivityLifecycleCallbacks {

    /** Told when the app changes between foreground and background. */
    public interface Listener {
        void onForeground(long now);

        /** started: when the app came to the foreground. */
        void onBackground(long started, long now);
    }

    private static volatile PageTracker instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedPages;
    private long foregroundSince;

    private PageTracker() {
    }

    /** Starts tracking the app's pages (once); later calls return the same tracker. */
    public static PageTracker init(Application application) {
        synchronized (PageTracker.class) {
            if (instance == null) {
                instance = new PageTracker();
                application.registerActivityLifecycleCallbacks(instance);
            }
            return instance;
        }
    }

    /** The tracker; init must have run. */
    public static PageTracker getInstance() {
        PageTracker tracker = instance;
        if (tracker == null) {
            throw new IllegalStateException("PageTracker.init was not called");
        }
        return tracker;
    }

    public PageTracker addListener(Listener listener) {
        listeners.add(listener);
        return this;
    }

    /** The page shown now, as the pages report it. */
    public String getCurrentPage() {
        return StateManager.getInstance().getCurrentPage();
    }

    /** The tag that the logs give the page shown now. */
    public String getPageTag() {
        return getCurrentPage();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedPages++ == 0) {
            foregroundSince = System.currentTimeMillis();
            for (Listener listener : listeners) {
                listener.onForeground(foregroundSince);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedPages > 0 && --startedPages == 0) {
            long now = System.currentTimeMillis();
            for (Listener listener : listeners) {
                listener.onBackground(foregroundSince, now);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
