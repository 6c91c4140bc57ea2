package com.lorrenia.ktvlib.network;

import com.lorrenia.framework.utils.rx.BaseObserver;

/**
 * 响应观察者
 *
 * @param <M> 响应数据类型
 */
public abstract class ResponseObserver<M> extends BaseObserver<M> {
}
