package com.lorrenia.quasato.bean.RequestBean;

import com.google.gson.annotations.SerializedName;

/**
 * A published recording's new description, and where it was made when the user adds a place.
 */
public class UpdateRecordingDescRequest {

    @SerializedName("sm_id")
    public String smId;

    @SerializedName("description")
    public String description;

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;

    @SerializedName("location")
    public String location;
}
