package com.lorrenia.quasato.audio.parms.task;

import com.lorrenia.quasato.audio.server.AudioServer;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.IoResetCallback;

/**
 * A task that moves the audio server to another state.
 */
public abstract class StateTask extends AudioTask {

    private final AudioServer.AudioCommand command;

    public StateTask(AudioServer.AudioCommand command, IoResetCallback callback) {
        super(callback == null ? null : callback::onSetStatusComplete);
        this.command = command;
    }

    @Override
    protected Object resultData() {
        return command;
    }

    protected abstract void execute(AudioServer.AudioCommand command) throws SMAudioException;

    @Override
    protected final void perform() throws SMAudioException {
        execute(command);
    }
}
