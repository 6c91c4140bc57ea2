package com.lorrenia.quasato.trend.bean;

import com.google.gson.annotations.SerializedName;

/** Body that pins (or unpins) a post of a family's tab (the pin type names the tab) on the family page. */
public class FamilyMomentTopRequest {
    @SerializedName("family_id")
    public Integer familyId;
    @SerializedName("sm_id")
    public Integer tweetId;
    @SerializedName("top")
    public boolean top;
    @SerializedName("pin_type")
    public int pinType;

    public FamilyMomentTopRequest(Integer familyId, Integer tweetId, boolean top, int pinType) {
        this.familyId = familyId;
        this.tweetId = tweetId;
        this.top = top;
        this.pinType = pinType;
    }
}
