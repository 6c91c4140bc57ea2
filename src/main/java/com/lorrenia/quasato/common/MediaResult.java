/*
 * Carries a media operation's outcome as a success flag, data and an SMMediaException. A non-null
 * error forces failure, and failure clears data, so set data only after success.
 */
package com.lorrenia.quasato.common;

public class MediaResult<T> {
    protected boolean success;
    protected T data;
    protected SMMediaException error;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
        if (!success) {
            this.data = null;
        }
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public SMMediaException getError() {
        return error;
    }

    public void setError(SMMediaException error) {
        // A null error leaves success and data unchanged.
        if (null != error) {
            setSuccess(false);
        }
        this.error = error;
    }
}
