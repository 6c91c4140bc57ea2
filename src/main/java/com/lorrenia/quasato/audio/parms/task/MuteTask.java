/*
 * Fixes whether to mute at construction and passes it to the subclass's execute; an
 * SMAudioException from execute makes AudioTask.run report a failed result.
 */
package com.lorrenia.quasato.audio.parms.task;

import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.IoResetCallback;

/**
 * A task that mutes or unmutes an input.
 */
public abstract class MuteTask extends AudioTask {

    private final boolean muted;

    public MuteTask(boolean muted, IoResetCallback callback) {
        // Checked first because a method reference on a null callback throws immediately.
        super(callback == null ? null : callback::onResetIOComplete);
        this.muted = muted;
    }

    protected abstract void execute(boolean muted) throws SMAudioException;

    @Override
    protected final void perform() throws SMAudioException {
        execute(muted);
    }
}
