package com.lorrenia.framework.utils.rx;

import io.reactivex.disposables.Disposable;
import io.reactivex.v;

/**
 * Discards every callback, errors included. Used where only the act of subscribing matters.
 */
public class EmptyObserver<T> implements v<T> {
    @Override
    public void a(Disposable d) {
    }

    @Override
    public void a(T t) {
    }

    @Override
    public void a(Throwable e) {
    }

    @Override
    public void a() {
    }
}
