package com.lorrenia.quasato.audio.exception;

/**
 * An argument that the audio engine does not accept.
 */
public class SMIllegalArgumentException extends SMAudioException {

    public SMIllegalArgumentException(int errorCode, String message) {
        super(errorCode, message);
    }
}
