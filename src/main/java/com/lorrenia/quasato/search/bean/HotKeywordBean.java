/*
 * Holds one hot-search keyword as Gson reads it from JSON. Note that the "color" key fills
 * textColor and the "back_image" key fills background.
 */
package com.lorrenia.quasato.search.bean;

import com.google.gson.annotations.SerializedName;

public class HotKeywordBean {

    //热搜词名称
    @SerializedName("keyword")
    public String keyword;

    //热搜词跳转scheme
    @SerializedName("url")
    public String url;

    //热搜词图标
    @SerializedName("icon")
    public String icon;

    //热搜词色值
    @SerializedName("color")
    public String textColor;

    //热搜词背景图
    @SerializedName("back_image")
    public String background;

}
