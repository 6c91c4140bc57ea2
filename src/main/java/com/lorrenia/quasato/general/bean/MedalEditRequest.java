package com.lorrenia.quasato.general.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One medal's place and wearing in the user's edited medal list.
 */
public class MedalEditRequest {

    @SerializedName("medal_id")
    public String medalId;

    @SerializedName("sort")
    public String sort;

    @SerializedName("has_equip")
    public boolean hasEquip;
}
