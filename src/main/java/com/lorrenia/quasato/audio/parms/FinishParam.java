package com.lorrenia.quasato.audio.parms;

/**
 * How a recording is finished: the finish flag and the tonal position to keep.
 */
public class FinishParam {

    private final int finishFlag;
    private final double tonalPos;

    public FinishParam(int finishFlag, double tonalPos) {
        this.finishFlag = finishFlag;
        this.tonalPos = tonalPos;
    }

    public int getFinishFlag() {
        return finishFlag;
    }

    public double getTonalPos() {
        return tonalPos;
    }
}
