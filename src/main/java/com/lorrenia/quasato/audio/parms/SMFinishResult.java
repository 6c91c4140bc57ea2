package com.lorrenia.quasato.audio.parms;

/**
 * What finishing a recording gave: the recorded length (ms) and the flag it was finished with.
 */
public class SMFinishResult {

    private final long duration;
    private final int finishFlag;

    public SMFinishResult(long duration, int finishFlag) {
        this.duration = duration;
        this.finishFlag = finishFlag;
    }

    public long getDuration() {
        return duration;
    }

    public int getFinishFlag() {
        return finishFlag;
    }
}
