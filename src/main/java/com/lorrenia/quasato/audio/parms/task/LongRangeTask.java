package com.lorrenia.quasato.audio.parms.task;

import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.LongRangeListener;
import com.lorrenia.quasato.audio.server.AudioServer2;

/**
 * A task over a time range (ms): a position and a length. Posted to a server
 * (AudioServer2.postRangeTask) it seeks the server there first, and onExecute then hears the
 * position reached.
 */
public abstract class LongRangeTask extends AudioTask {

    private final long from;
    private final long duration;

    public LongRangeTask(long from, long duration, LongRangeListener callback) {
        super(callback == null ? null : callback::onSeekComplete);
        this.from = from;
        this.duration = duration;
    }

    @Override
    protected Object resultData() {
        return from;
    }

    /** The task's own work over the range; none unless a task has some. */
    protected void execute(long from, long duration) throws SMAudioException {
    }

    /** Told the position (ms) after the work. */
    protected void onExecute(long current, long duration) throws SMAudioException {
    }

    @Override
    protected final void perform() throws SMAudioException {
        AudioServer2 server = getServer();
        if (server != null) {
            server.seekTo(from, duration);
        }
        execute(from, duration);
        onExecute(server != null ? server.getEngine().getCurrentPosition() : from, duration);
    }
}
