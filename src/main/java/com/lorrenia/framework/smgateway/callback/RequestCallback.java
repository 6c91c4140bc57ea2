/*
 * Base callback for one request, carrying its own timeout in milliseconds (60000 by default),
 * which the dispatcher's sweep compares against time since sending.
 */
package com.lorrenia.framework.smgateway.callback;

public abstract class RequestCallback {
    public long timeoutMillis;

    public RequestCallback() {
        timeoutMillis = 60000L; // default 60s
    }

    public RequestCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public abstract void onSuccess(byte[] body, int reservedF);

    public abstract void onFailure(int errCode, String errMessage);
}
