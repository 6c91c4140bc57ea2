package com.lorrenia.live.model.response;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.live.model.GiftInfoModel;

import java.util.List;

/**
 * The user's backpack: free gifts in hand (id and count), gifts kept in the backpack, props and
 * debris pieces, each with its count and expiry.
 */
public class GiftBackpackResponse extends BaseResponse {
    @SerializedName("free_gifts")
    public List<GiftInfoModel> free_gifts;
    @SerializedName("gifts")
    public List<GiftInfoModel> gifts;
    @SerializedName("props")
    public List<GiftInfoModel> props;
    @SerializedName("debris")
    public List<GiftInfoModel> debris;
}
