package com.lorrenia.live.model.response;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.live.model.GiftPropsInfo;

import java.util.List;

/**
 * The kinds of backpack props there are.
 */
public class GiftPropsInfoResponse extends BaseResponse {
    @SerializedName("props_infos")
    public List<GiftPropsInfo> props_infos;
}
