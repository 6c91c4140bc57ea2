/*
 * Adapts an Rx observer into two abstract hooks: each emitted value goes to onSuccess and each
 * failure is turned into an integer code for onError(int).
 */
package com.lorrenia.quasato.connect.callback;

import com.lorrenia.framework.network.model.ApiException;
import com.lorrenia.framework.utils.rx.BaseObserver;

import java.io.IOException;

import retrofit2.HttpException;

public abstract class ConnectCallback<M> extends BaseObserver<M> {

    public abstract void onError(int resultCode);

    public abstract void onSuccess(M t);

    // Maps the failure to a result code; 10500 stands for an I/O failure
    @Override
    public final void onError(Throwable e) {
        e.printStackTrace();
        // IOException is tested first, so every I/O subclass yields 10500; an HttpException
        // carries its HTTP status, e.g. 404, and anything not matched becomes -1.
        if (e instanceof IOException) {
            onError(10500);
        } else if (e instanceof HttpException) {
            onError(((HttpException) e).code());
        } else if (e instanceof ApiException) {
            onError(((ApiException) e).getResultCode());
        } else {
            onError(-1);
        }
    }

    @Override
    public final void onNext(M m) {
        onSuccess(m);
    }

    @Override
    public void onComplete() {

    }

}
