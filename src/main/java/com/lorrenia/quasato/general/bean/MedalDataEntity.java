package com.lorrenia.quasato.general.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A medal of a user: its image and name, until when it is held, and whether it is worn.
 */
public class MedalDataEntity {

    /** the medal, as the medal editor's save names it */
    @SerializedName("medal_id")
    public String medalId;

    @SerializedName("img_url")
    public String imgUrl;

    @SerializedName("name")
    public String name;

    /** seconds since 1970; empty when it never ends */
    @SerializedName("end_time")
    public String endTime;

    @SerializedName("has_equip")
    public Boolean hasEquip;

    /** highlighted */
    @SerializedName("is_hight")
    public Boolean isHight;

    @SerializedName("sort")
    public String sort;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String value) {
        this.imgUrl = value;
    }

    public void setHasEquip(Boolean value) {
        this.hasEquip = value;
    }
}
