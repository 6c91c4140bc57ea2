package com.lorrenia.quasato.audio.parms.task;

import com.lorrenia.quasato.audio.server.AudioServer;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.StateListener;
import com.lorrenia.quasato.audio.server.AudioServer2;

/**
 * A task that moves the audio server to another state. Posted to a server
 * (AudioServer2.postStateTask) it changes the server's state itself, and onStateChanged then hears
 * the state that the server is in.
 */
public abstract class StateTask extends AudioTask {

    private final AudioServer.AudioCommand command;

    public StateTask(AudioServer.AudioCommand command, StateListener callback) {
        super(callback == null ? null : callback::onSetStatusComplete);
        this.command = command;
    }

    @Override
    protected Object resultData() {
        return command;
    }

    /** The task's own work for the command; none unless a task has some. */
    protected void execute(AudioServer.AudioCommand command) throws SMAudioException {
    }

    /** Told the state that the server is in after the work (the command, when not posted to one). */
    protected void onStateChanged(AudioServer.AudioCommand state) {
    }

    @Override
    protected final void perform() throws SMAudioException {
        AudioServer2 server = getServer();
        if (server != null) {
            server.executeCommand(command);
        }
        execute(command);
        onStateChanged(server != null ? server.getEngine().getState() : command);
    }
}
