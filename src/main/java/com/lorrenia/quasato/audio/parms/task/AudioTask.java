package com.lorrenia.quasato.audio.parms.task;

import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.AsyncResult;
import com.lorrenia.quasato.audio.parms.IoResetCallback;

/**
 * A job for the audio server's thread. Its outcome (success, or the SMAudioException it threw) goes
 * to the callback, when there is one.
 */
public abstract class AudioTask implements Runnable {

    private final IoResetCallback callback;

    protected AudioTask(IoResetCallback callback) {
        this.callback = callback;
    }

    protected abstract void perform() throws SMAudioException;

    @Override
    public final void run() {
        AsyncResult result = new AsyncResult();
        try {
            perform();
            result.setSuccess(true);
        } catch (SMAudioException e) {
            result.setException(e);
        }
        if (callback != null) {
            callback.onResetIOComplete(result);
        }
    }
}
