package com.lorrenia.quasato.util.tracker;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Waits for a set of named steps: the steps given at construction and those started later are
 * pending until finished, and once none is pending the callback runs (once). A callback set after
 * the last step finished runs at once.
 */
public class EventTracker {

    /** Runs when all tracked steps have finished. */
    public interface Callback {
        void onFinished();
    }

    private final Set<String> pending = new LinkedHashSet<>();
    private Callback callback;
    private boolean fired;

    public EventTracker(String... steps) {
        for (String step : steps) {
            pending.add(step);
        }
    }

    /** Adds a step to wait for. */
    public synchronized void startTrack(String step) {
        pending.add(step);
    }

    /** Marks a step finished; a step that is not pending is ignored. */
    public void finishTrack(String step) {
        Callback toRun;
        synchronized (this) {
            if (!pending.remove(step)) {
                return;
            }
            toRun = takeCallbackIfDone();
        }
        if (toRun != null) {
            toRun.onFinished();
        }
    }

    /** Sets (replaces) what runs when all steps have finished. */
    public void setCallback(Callback callback) {
        Callback toRun;
        synchronized (this) {
            this.callback = callback;
            toRun = takeCallbackIfDone();
        }
        if (toRun != null) {
            toRun.onFinished();
        }
    }

    private Callback takeCallbackIfDone() {
        if (pending.isEmpty() && callback != null && !fired) {
            fired = true;
            return callback;
        }
        return null;
    }
}
