/*
 * Callback that receives an integer error code together with the STVideoException raised.
 */
package com.lorrenia.stvideosdk.core.model;

import com.lorrenia.stvideosdk.core.exception.STVideoException;

public interface ErrorCallback {
    void onError(int code, STVideoException exception);
}
