package com.lorrenia.quasato.audio.parms.effect;

/**
 * The equalizer's band gains for the EQ_CUSTOM effect, one value per band in the order of the
 * preset that gave them (EqualizerManager.getEffectGains).
 */
public class EqCustomParam extends AEParam {

    private float[] params = new float[0];

    public float[] getParams() {
        return params;
    }

    public void setParams(float[] params) {
        this.params = params == null ? new float[0] : params.clone();
    }
}
