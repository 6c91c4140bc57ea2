package com.lorrenia.ktvlib.network;

import com.lorrenia.framework.utils.rx.BaseObserver;

/**
 * 响应观察者
 *
 * @param <M> 响应数据类型
 */
public abstract class ResponseObserver<M> extends BaseObserver<M> {

    /** The request ended with its answer (after onSuccess); not called on an error. */
    public void onFinish() {
    }

    @Override
    public void onComplete() {
        onFinish();
    }
}
