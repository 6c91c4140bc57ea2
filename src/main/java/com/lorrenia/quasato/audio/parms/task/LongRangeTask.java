package com.lorrenia.quasato.audio.parms.task;

import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.IoResetCallback;

/**
 * A task over a time range (ms): a position and a length.
 */
public abstract class LongRangeTask extends AudioTask {

    private final long from;
    private final long duration;

    public LongRangeTask(long from, long duration, IoResetCallback callback) {
        super(callback == null ? null : callback::onSeekComplete);
        this.from = from;
        this.duration = duration;
    }

    @Override
    protected Object resultData() {
        return from;
    }

    protected abstract void execute(long from, long duration) throws SMAudioException;

    @Override
    protected final void perform() throws SMAudioException {
        execute(from, duration);
    }
}
