package com.lorrenia.quasato.live.model;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.UserModel;

/**
 * A live room: who broadcasts it, its id, name and cover photo, and its place in a list.
 */
public class LiveModel {
    @SerializedName("live_id")
    public String live_id;

    @SerializedName("name")
    public String name;

    @SerializedName("live_photo")
    public String live_photo;

    @SerializedName("creator")
    public UserModel creator;

    @SerializedName("index")
    public int index;
}
