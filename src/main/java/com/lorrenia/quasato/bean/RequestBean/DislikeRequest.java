package com.lorrenia.quasato.bean.RequestBean;

import com.google.gson.annotations.SerializedName;

/** Tells the server that the user does not want to see an item (of a type) again. */
public class DislikeRequest {

    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
