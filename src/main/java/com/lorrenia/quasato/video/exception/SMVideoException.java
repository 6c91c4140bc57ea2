package com.lorrenia.quasato.video.exception;

/**
 * An error of the video recording and editing engine, with the engine's error code.
 */
public class SMVideoException extends Exception {

    private final int errorCode;

    public SMVideoException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public SMVideoException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
