/*
 * Gson response that nests gift data under a data object, with the three lists read from the keys
 * vip9_gifts, allgifts and gifts, and the image_url string kept as baseUrl.
 */
package com.lorrenia.live.model.response;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.live.model.GiftInfoModel;

import java.util.List;

public class GiftInfoResponse extends BaseResponse {

    @SerializedName("data")
    public DataBean data;

    public static class DataBean {
        @SerializedName("vip9_gifts")
        public List<GiftInfoModel> vipGifts;
        @SerializedName("allgifts")
        public List<GiftInfoModel> allgifts;
        @SerializedName("gifts")
        public List<GiftInfoModel> gifts;

        @SerializedName("image_url")
        public String baseUrl;
    }
}
