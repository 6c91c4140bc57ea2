package com.lorrenia.quasato.bean.RequestBean;

import com.google.gson.annotations.SerializedName;

/** Reports how long something was played, how ("full" ...), and from which track. */
public class ViewRequest {

    @SerializedName("id")
    public String id;

    @SerializedName("duration")
    public long duration;

    @SerializedName("type")
    public String type;

    @SerializedName("tag")
    public String tag;

    public ViewRequest(String id, long duration, String type, String tag) {
        this.id = id;
        this.duration = duration;
        this.type = type;
        this.tag = tag;
    }
}
