package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/** Whether a recording can still be played; recordingId is set by the client from the request. */
public class RecordingAvailable {

    @SerializedName("valid")
    public boolean valid = true;

    public transient String recordingId;
}
