package com.lorrenia.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * The gift shop's entry on the gift panel: its icon and the page it opens (none hides the entry).
 */
public class GiftShopInfo {
    @SerializedName("icon_url")
    public String icon_url;
    @SerializedName("shop_url")
    public String shop_url;
}
