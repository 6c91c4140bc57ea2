package com.lorrenia.quasato.discover.bean;

import com.google.gson.annotations.SerializedName;

/** A singing contest: its title, banner and the URL of its page. */
public class ContestBean {
    @SerializedName("id")
    public int id;
    @SerializedName("title")
    public String title;
    @SerializedName("banner")
    public String banner;
    @SerializedName("url")
    public String url;
}
