package com.lorrenia.live.network.request;

/**
 * Result of a live API call: the response on success, else its error code and message.
 */
public interface ResponseCallback<M> {
    void onSuccess(M response);

    void showError(int errorCode, String errorMessage);
}
