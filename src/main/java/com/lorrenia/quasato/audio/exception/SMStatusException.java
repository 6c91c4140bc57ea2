package com.lorrenia.quasato.audio.exception;

/**
 * A state change that the audio engine cannot make from its current state.
 */
public class SMStatusException extends SMAudioException {

    public SMStatusException(int errorCode, String message) {
        super(errorCode, message);
    }
}
