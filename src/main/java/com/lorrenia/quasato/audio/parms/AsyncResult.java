package com.lorrenia.quasato.audio.parms;

import com.lorrenia.quasato.audio.exception.SMAudioException;

/**
 * The outcome of a task that ran on the audio server's thread: success, or the exception it threw,
 * and the value that the task is about (a seek's position, a state change's command), if any.
 */
public class AsyncResult<T> {

    private boolean success;
    private SMAudioException exception;
    private T data;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "AsyncResult{success=" + success + ", data=" + data + ", exception=" + exception + "}";
    }
}
