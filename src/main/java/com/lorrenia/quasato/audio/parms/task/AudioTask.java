package com.lorrenia.quasato.audio.parms.task;

import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.AsyncResult;

/**
 * A job for the audio server's thread. Its outcome (success, or the SMAudioException it threw, and
 * the value the task is about) goes to the callback, when there is one.
 */
public abstract class AudioTask implements Runnable {

    /** Told the outcome of a task. */
    public interface ResultCallback {
        void onResult(AsyncResult result);
    }

    private final ResultCallback callback;

    protected AudioTask(ResultCallback callback) {
        this.callback = callback;
    }

    protected abstract void perform() throws SMAudioException;

    /** The value that the result carries; none unless the task has one. */
    protected Object resultData() {
        return null;
    }

    @Override
    public final void run() {
        AsyncResult<Object> result = new AsyncResult<>();
        result.setData(resultData());
        try {
            perform();
            result.setSuccess(true);
        } catch (SMAudioException e) {
            result.setException(e);
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
