package com.lorrenia.quasato.audio.parms;

import com.lorrenia.quasato.audio.exception.SMAudioException;

/**
 * The outcome of a task that ran on the audio server's thread: success, or the exception it threw.
 */
public class AsyncResult {

    private boolean success;
    private SMAudioException exception;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public SMAudioException getException() {
        return exception;
    }

    /**
     * A result with an exception is a failed one.
     */
    public void setException(SMAudioException exception) {
        this.exception = exception;
        this.success = false;
    }
}
