package com.lorrenia.live.model.request;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.live.model.response.BaseResponse;

/**
 * The answer to opening a lucky box: what it gave (type 1 a gift of the list by its id, 2 to 4 other rewards
 * shown by their icon) and the gold it gave back.
 */
public class SendGiftBoxResponse extends BaseResponse {
    @SerializedName("data")
    private SendGiftBoxData data;

    public SendGiftBoxData getData() {
        return data;
    }

    public static class SendGiftBoxData {
        @SerializedName("type")
        private int type;
        @SerializedName("gift_id")
        private Long giftId;
        @SerializedName("gift_icon")
        private String giftIcon;
        @SerializedName("rebate")
        private int rebate;

        public int getType() {
            return type;
        }

        public Long getGiftId() {
            return giftId;
        }

        public String getGiftIcon() {
            return giftIcon;
        }

        public int getRebate() {
            return rebate;
        }

        @Override
        public String toString() {
            return "SendGiftBoxData{type=" + type + ", giftId=" + giftId + ", giftIcon=" + giftIcon + ", rebate=" + rebate + "}";
        }
    }

    @Override
    public String toString() {
        return "SendGiftBoxResponse{dm_error=" + dm_error + ", data=" + data + "}";
    }
}
