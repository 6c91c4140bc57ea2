/*
 * Gson-mapped totals of gold and starlight, where each field is filled from the JSON key in its
 * SerializedName and the formatted_ keys arrive as ready-made display strings.
 */
package com.lorrenia.quasato.profile.bean;

import com.google.gson.annotations.SerializedName;

public class GiftInfoBean {
    @SerializedName("current_gold")
    public long currentGold;
    /**
     * The JSON key receive_gold fills withdrawGold, so the two names differ.
     */
    @SerializedName("receive_gold")
    public long withdrawGold;
    @SerializedName("starlight")
    public long starlight;
    @SerializedName("send_gold")
    public long sendGold;
    @SerializedName("formatted_starlight")
    public String starlightStr;
    @SerializedName("formatted_send_gold")
    public String sendGoldStr;
}
