package com.lorrenia.quasato.audio.exception;

/**
 * An error of the audio engine, with the engine's error code.
 */
public class SMAudioException extends Exception {

    private final int errorCode;

    public SMAudioException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
