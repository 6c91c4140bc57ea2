package com.lorrenia.quasato.general.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The audio latency (ms) measured for this device model, without and with headphones plugged in,
 * kept in the settings.
 */
public class LatencyInfo {

    @SerializedName("latency_default")
    public int latencyDefault;

    @SerializedName("latency_plug")
    public int latencyPlug;

    public int getLatencyDefault() {
        return latencyDefault;
    }

    public int getLatencyPlug() {
        return latencyPlug;
    }
}
