package com.lorrenia.live.model.request;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.live.model.response.BaseResponse;

/**
 * The answer to exchanging debris for a gift: the gift that the user got.
 */
public class MergeGiftDebrisResponse extends BaseResponse {
    @SerializedName("data")
    private MergeData data;

    public MergeData getData() {
        return data;
    }

    public static class MergeData {
        @SerializedName("gift_icon")
        private String giftIcon;

        public String getGiftIcon() {
            return giftIcon;
        }
    }
}
