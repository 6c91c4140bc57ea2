package com.lorrenia.framework.utils.rx;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Serves as the observer of an Observable and of a Single alike: every item an Observable emits
 * is handed to onSuccess.
 */
public abstract class BaseObserver<T> implements Observer<T>, SingleObserver<T> {
    private Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    /** An observer that takes its items in onNext leaves this empty. */
    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onComplete() {
    }

    public Disposable getDisposable() {
        return this.disposable;
    }

    /**
     * Returns true only when this call disposed a live subscription. Returns false before one is
     * received or once it is already disposed.
     */
    public boolean dispose() {
        Disposable current = this.disposable;
        if (current == null || current.isDisposed()) {
            return false;
        }
        this.disposable.dispose();
        return true;
    }
}
