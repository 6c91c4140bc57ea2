package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/** The body that makes a recording public (1) or private (0). */
public class RecordingIsPublic {

    @SerializedName("is_public")
    public int isPublic;

    public RecordingIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }
}
