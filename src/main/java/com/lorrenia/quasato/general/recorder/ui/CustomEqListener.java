package com.lorrenia.quasato.general.recorder.ui;

/**
 * Hears the custom EQ tray's bands: each band moved ({@link #onBandChanged}), then the whole set
 * ({@link #onParamsChanged}, byUser false when a preset was loaded into the tray).
 */
public interface CustomEqListener {

    void onBandChanged(int band, float[] gains);

    void onParamsChanged(boolean byUser, float[] gains);
}
