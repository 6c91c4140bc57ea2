package com.lorrenia.framework.utils.rx;

import io.reactivex.ObservableTransformer;

/**
 * Schedulers for the app's streams, as their callers compose them.
 */
public final class RxUtils {

    private RxUtils() {
    }

    /**
     * Work on the io scheduler, results on the main thread (the views that a step updates are
     * touched there).
     */
    public static <T> ObservableTransformer<T, T> passThroughProgress() {
        return RxCache.passThroughTransformer();
    }

    /** The same: work on the io scheduler, results on the main thread. */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return RxCache.passThroughTransformer();
    }

    /** The same, for a list's refresh requests: work on the io scheduler, results on the main thread. */
    public static <T> ObservableTransformer<T, T> applyRefreshRequestSchedulers() {
        return RxCache.passThroughTransformer();
    }
}
