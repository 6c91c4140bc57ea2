/*
 * Fixes one on/off value at construction and passes it to the subclass's execute when
 * AudioTask.run calls perform.
 */
package com.lorrenia.quasato.audio.parms.task;

import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.IoResetCallback;

/**
 * A task that applies one on/off value.
 */
public abstract class BoolTask extends AudioTask {

    private final boolean value;

    public BoolTask(boolean value, IoResetCallback callback) {
        // A method reference on a null callback would throw at once, so null is passed on and no
        // result is reported.
        super(callback == null ? null : callback::onResetIOComplete);
        this.value = value;
    }

    protected abstract void execute(boolean value) throws SMAudioException;

    @Override
    protected final void perform() throws SMAudioException {
        execute(value);
    }
}
