package com.lorrenia.quasato.bean.RequestBean;

import com.google.gson.annotations.SerializedName;

/** Reports one view of a recording. */
public class SMViewRequest {

    @SerializedName("recording_id")
    public String recordingId;

    public SMViewRequest(String recordingId) {
        this.recordingId = recordingId;
    }
}
