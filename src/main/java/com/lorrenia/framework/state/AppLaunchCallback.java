package com.lorrenia.framework.state;

/**
 * Told the outcome of one state that StateManager reports: the loader of that state finished, or
 * failed with the given error.
 */
public interface AppLaunchCallback {

    void onComplete();

    void onError(Throwable e);
}
