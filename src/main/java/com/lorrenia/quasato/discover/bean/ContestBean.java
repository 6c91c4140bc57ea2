package com.lorrenia.quasato.discover.bean;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.general.bean.BannerBean;

import java.util.List;

/** A page of the contests' banners, and the address of the next page while there is one. */
public class ContestBean {
    @SerializedName("items")
    public List<BannerBean> items;
    @SerializedName("next")
    public String next;
}
