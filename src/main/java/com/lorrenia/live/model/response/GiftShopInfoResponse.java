/*
 * Gson fills shop_info from the response's shop_info key; it stays null when absent.
 */
package com.lorrenia.live.model.response;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.live.model.GiftShopInfo;

public class GiftShopInfoResponse extends BaseResponse {
    @SerializedName("shop_info")
    public GiftShopInfo shop_info;
}
