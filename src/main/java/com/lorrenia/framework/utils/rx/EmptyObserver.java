/*
 * Observer that discards every signal, errors included, so a stream can be subscribed purely for
 * its side effects.
 */
package com.lorrenia.framework.utils.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class EmptyObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
