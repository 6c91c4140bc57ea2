package com.lorrenia.quasato.audio.parms.task;

import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.AsyncResult;
import com.lorrenia.quasato.audio.server.AudioServer2;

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
    private AudioServer2 server;

    protected AudioTask(ResultCallback callback) {
        this.callback = callback;
    }

    /** The server that the task was posted to (AudioServer2.post*Task), which does its work. */
    public AudioTask onServer(AudioServer2 server) {
        this.server = server;
        return this;
    }

    protected AudioServer2 getServer() {
        return server;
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
