/*
 * Wraps the effect catalogue under the response's data key: Gson fills the nested Data with one
 * list per kind, and callers reach each list through getData() and its getters. Both data and any
 * list stay null when the response leaves out their key, so each needs a check before use.
 */
package com.lorrenia.live.model.response;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.EffectModel;

import java.util.List;

/**
 * Every effect there is, by kind: chat bubbles, cards, barrages, highlighted names and noble ranks.
 */
public class EffectInfoResponse extends BaseResponse {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("bubble")
        private List<EffectModel> bubble;
        @SerializedName("card")
        private List<EffectModel> card;
        @SerializedName("barrage")
        private List<EffectModel> barrage;
        @SerializedName("name_high")
        private List<EffectModel> name_high;
        @SerializedName("noble")
        private List<EffectModel> noble;

        public List<EffectModel> getBubble() {
            return bubble;
        }

        public List<EffectModel> getCard() {
            return card;
        }

        public List<EffectModel> getBarrage() {
            return barrage;
        }

        /**
         * The getter keeps the field's snake_case name as it stands.
         */
        public List<EffectModel> getName_high() {
            return name_high;
        }

        public List<EffectModel> getNoble() {
            return noble;
        }
    }
}
