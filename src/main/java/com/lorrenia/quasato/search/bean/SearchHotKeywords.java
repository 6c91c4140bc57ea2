/*
 * Gson shape of the hot-search response: an "r_info" string plus the hot keywords under "words".
 */
package com.lorrenia.quasato.search.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchHotKeywords {


    @SerializedName("r_info")
    public String rInfo;

    @SerializedName("words")
    public List<HotKeywordBean> listKeywordBeans;


}
