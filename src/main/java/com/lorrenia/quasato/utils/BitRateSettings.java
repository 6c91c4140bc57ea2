package com.lorrenia.quasato.utils;

import com.lorrenia.framework.preferences.AppPreferences;

/**
 * The video bit rate (kbit/s) that the server recommends for recordings; the video recorder reads
 * it from the preferences.
 */
public class BitRateSettings {

    private BitRateSettings() {
    }

    /** A value of 0 or less keeps the recorder's own default. */
    public static void setRecommendBitRate(int bitRate) {
        if (bitRate > 0) {
            AppPreferences.INSTANCE.setRecommendVideoBitRate(bitRate);
        }
    }
}
