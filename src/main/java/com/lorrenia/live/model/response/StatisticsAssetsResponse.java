package com.lorrenia.live.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * The user's assets that were asked for (gold, silver, starlight); the ones not asked for stay 0.
 */
public class StatisticsAssetsResponse extends BaseResponse {
    @SerializedName("data")
    public Assets data;

    public static class Assets {
        @SerializedName("current_gold")
        public long current_gold;
        @SerializedName("silver")
        public int silver;
        @SerializedName("starlight")
        public long starlight;
    }
}
