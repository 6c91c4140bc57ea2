/*
 * Callback that reports whether an operation succeeded, with a string of result data.
 */
package com.lorrenia.stvideosdk.core.model;

public interface ResultCallback {

    void onResult(boolean isSuccess, String data);
}
