package com.lorrenia.live.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to sending a backpack prop: send_ret.error_code 0 when it was sent.
 */
public class SendPropsResponse extends BaseResponse {
    @SerializedName("send_ret")
    public SendResult send_ret;

    public static class SendResult {
        @SerializedName("error_code")
        public int error_code;
    }
}
