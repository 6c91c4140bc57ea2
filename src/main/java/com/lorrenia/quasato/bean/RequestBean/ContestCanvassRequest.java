package com.lorrenia.quasato.bean.RequestBean;

import com.google.gson.annotations.SerializedName;

/** Asks the user's friends to vote for a recording in a contest. */
public class ContestCanvassRequest {

    @SerializedName("recording_id")
    public String recordingId;

    public ContestCanvassRequest(String recordingId) {
        this.recordingId = recordingId;
    }
}
