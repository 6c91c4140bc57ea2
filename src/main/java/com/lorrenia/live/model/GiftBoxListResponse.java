/*
 * Gson fills data, the lucky boxes on offer, from the answer's "data" field.
 */
package com.lorrenia.live.model;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.live.model.response.BaseResponse;

import java.util.List;

/**
 * The lucky boxes on offer.
 */
public class GiftBoxListResponse extends BaseResponse {
    @SerializedName("data")
    public List<GiftBoxInfo> data;
}
