package com.lorrenia.quasato.trend.bean;

import com.google.gson.annotations.SerializedName;

/** Body that pins (or unpins) a moment on the family page. */
public class FamilyMomentTopRequest {
    @SerializedName("sm_id")
    public String tweetId;
    @SerializedName("top")
    public boolean top;

    public FamilyMomentTopRequest(String tweetId, boolean top) {
        this.tweetId = tweetId;
        this.top = top;
    }
}
