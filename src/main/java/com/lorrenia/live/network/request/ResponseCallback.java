package com.lorrenia.live.network.request;

/**
 * Result of a live API call: the response on success, else its error code and message.
 */
public abstract class ResponseCallback<M> {
    public abstract void onSuccess(M response);

    public abstract void showError(int errorCode, String errorMessage);
}
