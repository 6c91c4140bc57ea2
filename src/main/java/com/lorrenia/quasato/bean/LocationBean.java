package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/** The device's position, sent so that nearby users and content can be found. */
public class LocationBean {

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;

    public LocationBean() {
    }

    public LocationBean(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
