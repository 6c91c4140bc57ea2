package com.lorrenia.quasato.audio.parms.effect;

/**
 * The key change for the TONESHIFT effect, in semitones (0 is the original key, +2 two higher).
 */
public class AEToneShiftParam extends AEParam {

    private int toneShift;

    public int getToneShift() {
        return toneShift;
    }

    public void setToneShift(int toneShift) {
        this.toneShift = toneShift;
    }
}
