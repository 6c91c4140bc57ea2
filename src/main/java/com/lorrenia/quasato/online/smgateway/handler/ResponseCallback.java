/*
 * Single-method callback that delivers an integer result code with an untyped payload.
 */
package com.lorrenia.quasato.online.smgateway.handler;

/**
 * 返回结果回调。
 */
public interface ResponseCallback {
    void onEvent(int code, Object data);
}
