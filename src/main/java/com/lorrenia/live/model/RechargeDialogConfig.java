package com.lorrenia.live.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * What a recharge prompt shows for one scene (short of coins, a timed hint ...): a picture or a
 * text, the button and the page the button opens.
 */
public class RechargeDialogConfig {
    @SerializedName("scene")
    public int scene;
    @SerializedName("dialog_style")
    public int dialogStyle;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("button_text")
    public String buttonText;
    @SerializedName("url")
    public String url;

    /** Whether there is anything to show and somewhere for the button to go. */
    public boolean hasContent() {
        return (!TextUtils.isEmpty(imageUrl) || !TextUtils.isEmpty(title) || !TextUtils.isEmpty(content))
                && !TextUtils.isEmpty(url);
    }
}
