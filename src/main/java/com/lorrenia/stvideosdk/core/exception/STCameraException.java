package com.lorrenia.stvideosdk.core.exception;

/**
 * Camera error with a numeric code (1004: the preview texture could not be set).
 */
public class STCameraException extends STVideoException {

    public STCameraException(int error, String msg) {
        super(error, msg);
    }

    public STCameraException(int error, String msg, Throwable e) {
        super(error, msg, e);
    }

    public int getCode() {
        return errCode;
    }
}
