/*
 * Runs the subclass's execute with no input. Its ResultCallback, which may be null, gets a result
 * whose data is null because resultData is not overridden.
 */
package com.lorrenia.quasato.audio.parms.task;

import com.lorrenia.quasato.audio.exception.SMAudioException;

/**
 * A task that takes no value.
 */
public abstract class NoArgTask extends AudioTask {

    public NoArgTask(ResultCallback callback) {
        super(callback);
    }

    protected abstract void execute() throws SMAudioException;

    @Override
    protected final void perform() throws SMAudioException {
        execute();
    }
}
