package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/** Says hello to (greets) the singer of a recording. */
public class SayHelloRequest {

    @SerializedName("recording_id")
    public long recordingId;

    @SerializedName("user_id")
    public long userId;

    public SayHelloRequest(long recordingId, long userId) {
        this.recordingId = recordingId;
        this.userId = userId;
    }
}
