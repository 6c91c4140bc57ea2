package com.lorrenia.live.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * What every live API response carries: dm_error is 0 on success, else error_msg says why.
 */
public class BaseResponse {
    @SerializedName("dm_error")
    public int dm_error;
    @SerializedName("error_msg")
    public String error_msg;
}
