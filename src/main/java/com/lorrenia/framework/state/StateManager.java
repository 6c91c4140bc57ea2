/*
 * Loaders queued with addLoader pass one at a time through startNext, which runs each on the main
 * thread. The manager is itself the LoadListener, so onLoaded or onLoadError records the outcome
 * through report and then pulls the next loader. report and addStateCallback share the outcomes
 * and callbacks maps under the instance lock, and every callback is called outside that lock. init
 * has to come first, because loaders receive the application and the main-process flag that it
 * sets. Activity lifecycle callbacks keep the activity list, the resumed activity and the current
 * and previous page names that the getters return.
 */
package com.lorrenia.framework.state;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.lorrenia.framework.App;
import com.lorrenia.framework.loader.BaseApplicationLoader;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.route.AppRouter;
import com.lorrenia.framework.utils.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The application's state: it runs the added loaders one after another, in the order they were
 * added, and reports each loader's outcome under its state number (getLoaderType) to the
 * callbacks added for that number. A callback added after its state was reported is told at once.
 * It also tracks the live activities and the page (and the page it was opened from) that the
 * event logs name.
 */
public class StateManager implements BaseApplicationLoader.LoadListener {

    private static final StateManager INSTANCE = new StateManager();

    public static StateManager getInstance() {
        return INSTANCE;
    }

    /**
     * What one state ended with; error is null for a success.
     */
    private static final class Outcome {
        /**
         * Null means success; deliver chooses onComplete or onError by this field alone.
         */
        final Throwable error;

        Outcome(Throwable error) {
            this.error = error;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Loaders not yet started, in the order they were added; index 0 runs next.
     */
    private final List<BaseApplicationLoader> pending = new ArrayList<>();
    /**
     * Callbacks waiting for a state not yet reported, keyed by state number; report removes a
     * state's list when it delivers it, so each callback is called once.
     */
    private final SparseArray<List<AppLaunchCallback>> callbacks = new SparseArray<>();
    /**
     * The latest outcome per state; once one is stored, addStateCallback delivers at once instead
     * of queueing.
     */
    private final SparseArray<Outcome> outcomes = new SparseArray<>();
    /**
     * Weak references, so activities can be collected; stale entries are only pruned in
     * onActivityDestroyed.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private Application application;
    private boolean mainProcess = true;
    /**
     * True from the first addLoader until startNext finds the queue empty, so only one chain of
     * loaders runs at a time.
     */
    private boolean running;
    /**
     * Volatile so getState can read it without the lock; it holds the state reported last, or -1
     * before any.
     */
    private volatile int state = -1;
    /**
     * init sets this again; this value only covers reads made before init.
     */
    private long launchTime = System.currentTimeMillis();
    private boolean coldStart = true;
    /**
     * Made once when the single instance is created, so it stays fixed for the whole process.
     */
    private final String sessionId = UUID.randomUUID().toString();

    private WeakReference<Activity> currentActivity;
    private String currentPage;
    private String currentSource;
    private String sourcePage;

    private StateManager() {
    }

    /**
     * Must run before loaders are added: it sets App.INSTANCE and starts tracking activities.
     */
    public void init(Application application) {
        this.application = application;
        App.INSTANCE = application;
        launchTime = System.currentTimeMillis();
        String processName = currentProcessName(application);
        // A process whose name cannot be found counts as main; otherwise only the process named
        // exactly like the package does, so a "package:push" process is not main.
        mainProcess = processName == null || processName.equals(application.getPackageName());
        application.registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    private static String currentProcessName(Application application) {
        // Application.getProcessName exists from API 28; older releases search the running
        // processes for this pid instead.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
        if (infos != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * Queues the loader; it starts once every loader added before it has finished.
     */
    public void addLoader(BaseApplicationLoader loader) {
        synchronized (this) {
            pending.add(loader);
            // A chain is already running and will reach this loader through startNext, so only the
            // add that finds the queue idle starts it.
            if (running) {
                return;
            }
            running = true;
        }
        // Runs outside the lock, so the lock is not held while a loader loads.
        startNext();
    }

    public void addStateCallback(int state, AppLaunchCallback callback) {
        Outcome outcome;
        synchronized (this) {
            // Checking the outcome and queueing under one lock means a concurrent report either
            // finds this callback in the list or this call finds its outcome, so the callback is
            // never missed.
            outcome = outcomes.get(state);
            if (outcome == null) {
                List<AppLaunchCallback> list = callbacks.get(state);
                if (list == null) {
                    list = new ArrayList<>();
                    callbacks.put(state, list);
                }
                list.add(callback);
                return;
            }
        }
        deliver(callback, outcome);
    }

    /**
     * Moves to the given state and reports it as reached.
     */
    public void changeState(int state) {
        // Unlike a loader's outcome, this does not advance the queue; it also overwrites state, so
        // getState returns whichever state was reported last.
        report(state, new Outcome(null));
    }

    public int getState() {
        return state;
    }

    public boolean isAppLaunched() {
        synchronized (this) {
            // Any outcome for state 0 counts as launched, whether it was a success or an error.
            return outcomes.get(0) != null;
        }
    }

    public long getLaunchTime() {
        return launchTime;
    }

    public boolean isColdStart() {
        return coldStart;
    }

    public void setColdStart(boolean coldStart) {
        this.coldStart = coldStart;
    }

    private void startNext() {
        final BaseApplicationLoader next;
        synchronized (this) {
            if (pending.isEmpty()) {
                running = false;
                return;
            }
            next = pending.remove(0);
        }
        // Loaders always load on the main thread: directly when already on it, otherwise posted to
        // mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            next.load(application, mainProcess, this);
        } else {
            mainHandler.post(() -> next.load(application, mainProcess, this));
        }
    }

    @Override
    public void onLoaded(BaseApplicationLoader loader) {
        // Reporting before startNext means this state's callbacks run before the next loader
        // begins.
        report(loader.getLoaderType(), new Outcome(null));
        startNext();
    }

    @Override
    public void onLoadError(BaseApplicationLoader loader, Throwable error) {
        report(loader.getLoaderType(), new Outcome(error));
        // An error does not stop the chain; the loaders after this one still run.
        startNext();
    }

    private void report(int state, Outcome outcome) {
        List<AppLaunchCallback> list;
        synchronized (this) {
            // Set before any callback runs, so a callback that calls getState sees this state.
            this.state = state;
            outcomes.put(state, outcome);
            list = callbacks.get(state);
            // Removed so each callback is told only once; callbacks added later get the stored
            // outcome through addStateCallback.
            callbacks.remove(state);
        }
        if (list != null) {
            for (AppLaunchCallback callback : list) {
                deliver(callback, outcome);
            }
        }
    }

    private static void deliver(AppLaunchCallback callback, Outcome outcome) {
        if (outcome.error == null) {
            callback.onComplete();
        } else {
            callback.onError(outcome.error);
        }
    }

    // ---- activities

    /**
     * The live activities, oldest first.
     */
    public List<WeakReference<Activity>> getActivities() {
        // The live field itself, not a copy, and it may hold references whose activity is already
        // gone.
        return activities;
    }

    /**
     * The activity resumed last, or null once it is gone.
     */
    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    /**
     * The newest activity still alive.
     */
    public Activity getTopActivity() {
        return activityAt(0);
    }

    /**
     * The activity below the newest one.
     */
    public Activity getPreviousActivity() {
        return activityAt(1);
    }

    /**
     * Walks from the newest entry down and skips cleared references; for entries [A, cleared, B],
     * 0 gives B, 1 gives A and 2 gives null.
     */
    private Activity activityAt(int fromTop) {
        int seen = 0;
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                if (seen == fromTop) {
                    return activity;
                }
                seen++;
            }
        }
        return null;
    }

    private final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(new WeakReference<>(activity));
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
            // Only activities that implement LogSource change the page; others leave the previous
            // page and source in place.
            if (activity instanceof LogSource) {
                LogSource source = (LogSource) activity;
                setPage(source.getPageName(), source.getSourceName());
            }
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
            // Walks backwards so removals do not shift indexes still to be visited; cleared
            // references are dropped in the same pass.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i).get();
                if (a == null || a == activity) {
                    activities.remove(i);
                }
            }
            if (getCurrentActivity() == activity) {
                currentActivity = null;
            }
        }
    }

    // ---- the page that event logs name

    private synchronized void setPage(String page, String source) {
        // sourcePage moves only when the page really changes: A then B gives sourcePage A, and B
        // again keeps A. A null page keeps sourcePage but still sets currentPage to null.
        if (page != null && !page.equals(currentPage)) {
            sourcePage = currentPage;
        }
        currentPage = page;
        currentSource = source;
    }

    public synchronized void setCurrentPage(String page) {
        // Keeps the current source and changes only the page.
        setPage(page, currentSource);
    }

    public synchronized String getCurrentPage() {
        return currentPage;
    }

    public String getCurrentPageName() {
        return getCurrentPage();
    }

    public String getPageName() {
        return getCurrentPage();
    }

    public String getCurrentPageId() {
        return getCurrentPage();
    }

    /**
     * The source that the current page was opened with.
     */
    public synchronized String getSource() {
        return currentSource;
    }

    public String getCurrentSource() {
        return getSource();
    }

    public String getSourceName() {
        return getSource();
    }

    public String getCurrentSourceName() {
        return getSource();
    }

    public String getPageSource() {
        return getSource();
    }

    public String getStateValue() {
        return getSource();
    }

    /**
     * The page shown before the current one.
     */
    public synchronized String getSourcePage() {
        return sourcePage;
    }

    public String getSourcePageName() {
        return getSourcePage();
    }

    // ---- who and where

    public String getUserId() {
        // Asked of AppRouter on every call; nothing is cached here.
        return AppRouter.getUserId();
    }

    public String getUserKey() {
        return getUserId();
    }

    /**
     * One id per process start.
     */
    public String getSessionId() {
        return sessionId;
    }

    public String getCountryCode() {
        return DeviceUtils.getCountry();
    }

    public String getContentLanguage() {
        return AppRouter.getContentLanguage();
    }

    public String getContentLanguageCode() {
        return AppRouter.getContentLanguageCode();
    }
}
