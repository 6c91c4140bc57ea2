package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/** The device's position, sent so that nearby users and content can be found. */
public class LocationBean {

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    public LocationBean(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
