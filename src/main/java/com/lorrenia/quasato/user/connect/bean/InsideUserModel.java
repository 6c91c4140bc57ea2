/*
 * Gson model for one user entry, with follow state, names, avatar, VIP level and verification
 * data.
 */
package com.lorrenia.quasato.user.connect.bean;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.VerifiedInfoModel;

public class InsideUserModel {

    @SerializedName("is_follow")
    public boolean isFollow;
    @SerializedName("external_name")
    public String externalName;
    @SerializedName("profile_image")
    public String avatarUrl;
    /**
     * Has no SerializedName, so Gson maps it from the JSON key id.
     */
    public String id;
    @SerializedName("stage_name")
    public String username;
    @SerializedName("vip_level")
    public int vipLevel;
    /**
     * A boxed Boolean, so it stays null when the key is missing instead of defaulting to false.
     */
    @SerializedName("is_verified")
    public Boolean isVerified;
    @SerializedName("r_info")
    public String rInfo;
    @SerializedName("v_info")
    public VerifiedInfoModel verifiedInfoModel; //V字认证的model
}
