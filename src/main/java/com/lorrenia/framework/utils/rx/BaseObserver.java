package com.lorrenia.framework.utils.rx;

import io.reactivex.disposables.Disposable;
import io.reactivex.v;

public abstract class BaseObserver<T> implements v<T> {
    private Disposable disposable;

    @Override
    public void a(Disposable d) {
        this.disposable = d;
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
