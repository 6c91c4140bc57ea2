package com.lorrenia.quasato.general.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A counter on the profile header (followers, fans, ...): its key, name, total, new ones and link.
 */
public class ProfileTitleItemBean {

    @SerializedName("key")
    public String key;

    @SerializedName("name")
    public String name;

    @SerializedName("all_num")
    public long allNum;

    @SerializedName("new_num")
    public long newNum;

    @SerializedName("deep_link_url")
    public String deepLinkUrl;
}
