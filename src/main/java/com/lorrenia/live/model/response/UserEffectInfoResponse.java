package com.lorrenia.live.model.response;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.EffectModel;

/**
 * The effects that one user has on, one of each kind (null for a kind the user has none of).
 */
public class UserEffectInfoResponse extends BaseResponse {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("bubble")
        public EffectModel bubble;
        @SerializedName("card")
        public EffectModel card;
        @SerializedName("barrage")
        public EffectModel barrage;
        @SerializedName("name_high")
        public EffectModel name_high;
        @SerializedName("noble")
        public EffectModel noble;
    }
}
