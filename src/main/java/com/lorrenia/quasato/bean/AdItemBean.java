package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One ad unit of an {@link AdConfigBean}: its id, how many ads to load at once and the list
 * position it is shown at.
 */
public class AdItemBean {

    @SerializedName("id")
    private String id;

    @SerializedName("ad_count")
    private int adCount = 1;

    @SerializedName("show_index")
    private int showIndex;

    public String getId() {
        return id;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getShowIndex() {
        return showIndex;
    }
}
