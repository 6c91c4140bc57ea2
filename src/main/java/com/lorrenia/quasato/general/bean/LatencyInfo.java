package com.lorrenia.quasato.general.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The audio latency (ms) measured for this device model, kept in the settings.
 */
public class LatencyInfo {

    @SerializedName("latency_default")
    public int latencyDefault;

    public int getLatencyDefault() {
        return latencyDefault;
    }
}
