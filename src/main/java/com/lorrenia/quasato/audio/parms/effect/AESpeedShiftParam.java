package com.lorrenia.quasato.audio.parms.effect;

/**
 * Playback speed for the SPEEDSHIFT effect: 1.0 is normal, 0.5 half speed, 2.0 double.
 */
public class AESpeedShiftParam extends AEParam {

    private final float speed;

    public AESpeedShiftParam(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }
}
