/*
 * Base for API wrappers: the constructor runs the subclass's initialize, and the helpers subscribe
 * observables on the IO scheduler and deliver results to the observer on the Android main thread.
 */
package com.lorrenia.framework.network;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseApi {

    public BaseApi(Context context) {
        // initialize runs before the subclass constructor body and its field initializers, so a
        // field assigned in initialize that also has an initializer is overwritten afterwards.
        initialize(context);
    }

    public abstract void initialize(Context context);

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected <T> void subscribeIoMain(Observable<T> observable, Observer<T> observer) {
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void subscribeWithOperators(Observable observable, Observer observer, Function... operators) {
        observable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // Each map is added after observeOn, so the operators run on the main thread in array
        // order; with no operators this behaves like subscribeIoMain.
        for (Function operator : operators) {
            observable = observable.map(operator);
        }
        observable.subscribe(observer);
    }
}
