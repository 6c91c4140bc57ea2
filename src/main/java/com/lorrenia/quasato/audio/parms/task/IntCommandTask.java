/*
 * Fixes one int value at construction and passes it unchanged to the subclass's execute when
 * AudioTask.run calls perform.
 */
package com.lorrenia.quasato.audio.parms.task;

import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.IoResetCallback;

/**
 * A task that applies one int setting.
 */
public abstract class IntCommandTask extends AudioTask {

    private final int value;

    public IntCommandTask(int value, IoResetCallback callback) {
        // Null stays null so run skips the callback; a method reference on null would throw here.
        super(callback == null ? null : callback::onResetIOComplete);
        this.value = value;
    }

    protected abstract void execute(int value) throws SMAudioException;

    @Override
    protected final void perform() throws SMAudioException {
        execute(value);
    }
}
