package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The song categories of the sing page, in the order shown.
 */
public class SongCategoriesResponse {

    @SerializedName("items")
    public List<SingCategoriesBean> items;
}
