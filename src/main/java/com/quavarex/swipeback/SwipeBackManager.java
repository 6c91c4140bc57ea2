package com.quavarex.swipeback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lets the user close a page by swiping from its left edge. After {@link #init(Application)}
 * every page can be swiped back; a page turns it off (or on) with {@link #attach(Activity, boolean)},
 * for example in onPostCreate.
 */
public class SwipeBackManager implements Application.ActivityLifecycleCallbacks {

    private static final SwipeBackManager INSTANCE = new SwipeBackManager();

    private boolean initialized;

    public static SwipeBackManager getInstance() {
        return INSTANCE;
    }

    /** Starts giving every page the swipe (once). */
    public synchronized void init(Application application) {
        if (!initialized) {
            initialized = true;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Turns the swipe of activity on or off. The swipe needs the page's content, so call it once
     * the content is set (onPostCreate); before that it does nothing.
     */
    public void attach(Activity activity, boolean enabled) {
        SwipeBackLayout layout = install(activity);
        if (layout != null) {
            layout.setSwipeEnabled(enabled);
        }
    }

    private SwipeBackLayout install(Activity activity) {
        if (activity.getWindow() == null) {
            return null;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.getChildCount() == 0) {
            return null;
        }
        View child = decor.getChildAt(0);
        if (child instanceof SwipeBackLayout) {
            return (SwipeBackLayout) child;
        }
        SwipeBackLayout layout = new SwipeBackLayout(activity, activity);
        decor.removeView(child);
        layout.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(layout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // By now the content is set: pages without a call of their own can be swiped back.
        install(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
