/*
 * Plain request body holding device identity and audio settings, written to JSON under the key
 * named in each field's @SerializedName annotation. The full constructor fills manufacturer,
 * model, OS release and build id from android.os.Build itself, so callers pass only the user,
 * device and audio values. The empty constructor leaves every field at its Java default (null, 0
 * or false), including those build fields.
 */
package com.lorrenia.quasato.general.bean.RequestBean;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

public class LatencyRequest {

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("build_manufacturer")
    public String manufacturer;

    @SerializedName("build_model")
    public String model;

    @SerializedName("version_release")
    public String version;

    /**
     * The JSON key here is "buffersize", with no underscore unlike the other keys, so a rename
     * must keep that exact spelling.
     */
    @SerializedName("buffersize")
    public int buffersize;

    @SerializedName("build_id")
    public String buildId;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("device_samplerate")
    public int deviceSamplerate;

    @SerializedName("device_channel_count")
    public int deviceChannelCount;

    @SerializedName("device_stream_type")
    public int deviceStreamType;

    /**
     * The cur_* fields are set independently of the device_* fields; nothing here derives or
     * checks one set against the other.
     */
    @SerializedName("cur_samplerate")
    public int curSamplerate;

    @SerializedName("cur_channel_count")
    public int curChannelCount;

    @SerializedName("cur_stream_type")
    public int curStreamType;

    @SerializedName("is_get_latency_directly")
    public boolean isGetLatencyDirectly;

    /**
     * The Java name differs from its JSON key "special"; renaming the field does not change the
     * serialized output.
     */
    @SerializedName("special")
    public int specialAdaptationType;


    public LatencyRequest() {
    }

    public LatencyRequest(String deviceId,
                          String userId,
                          int buffersize,
                          int deviceSamplerate,
                          int deviceChannelCount,
                          int deviceStreamType,
                          int curSamplerate,
                          int curChannelCount,
                          int curStreamType,
                          boolean isGetLatencyDirectly,
                          int specialAdaptationType ) {
        this.deviceId = deviceId;
        // Read from the running device each time this constructor runs, not supplied by the
        // caller.
        this.manufacturer = android.os.Build.MANUFACTURER;
        this.model = android.os.Build.MODEL;
        this.version = Build.VERSION.RELEASE;
        this.buffersize = buffersize;
        this.buildId = Build.ID;
        this.userId = userId;
        this.deviceSamplerate = deviceSamplerate;
        this.deviceChannelCount = deviceChannelCount;
        this.deviceStreamType = deviceStreamType;
        this.curSamplerate = curSamplerate;
        this.curChannelCount = curChannelCount;
        this.curStreamType = curStreamType;
        this.isGetLatencyDirectly = isGetLatencyDirectly;
        this.specialAdaptationType = specialAdaptationType;
    }
}
