/*
 * Turns a reactive observer's success, error and completion signals into gateway hooks: a response
 * goes to onResponse, anything it throws becomes a GatewayException with code -4 routed through
 * onError, and both onError and onComplete end in onFinish.
 */
package com.lorrenia.quasato.online.smgateway.request;

import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse;

import io.reactivex.exceptions.Exceptions;

/**
 *  当收到响应后的回调, 根据响应类型判断
 *
 * @param <M> 响应类型的基类SMGatewayResponse的子类
 */
public class GatewayCallback<M extends SMGatewayResponse> extends BaseObserver<M> {


    /**
     * 收到了服务器端的响应
     *
     * @param m      m的对象的子类必须为SMGatewayResponse的子类
     */
    public void onResponse(M m) {
    }

    /**
     * 请求出错
     */
    public void onGatewayError(GatewayException e) {

    }

    /**
     * 无论请求成功或失败都会回调
     */
    public void onFinish() {

    }

    @Override
    public void onSuccess(M m) {
        handleResponse(m);
    }

    public final void handleResponse(M n) {
        try {
            onResponse(n);
        } catch (Throwable t) {
            onError(new GatewayException(-4, String.valueOf(t.getMessage())));
            // Runs only after the error hooks have been told, so subclasses still see the failure
            // before a fatal throwable such as VirtualMachineError is rethrown; non-fatal ones
            // stop here.
            Exceptions.throwIfFatal(t);
        }
    }

    @Override
    public final void onError(Throwable t) {
        // Any other throwable skips onGatewayError and only reaches onFinish.
        if (t instanceof GatewayException) {
            onGatewayError((GatewayException) t);
        }
        onFinish();
    }

    @Override
    public final void onComplete() {
        onFinish();
    }
}
