package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/** Whether the settings page offers to change (reset) the password. */
public class ModifyPasswordBean {

    @SerializedName("show")
    private boolean show;

    public boolean getShow() {
        return show;
    }
}
