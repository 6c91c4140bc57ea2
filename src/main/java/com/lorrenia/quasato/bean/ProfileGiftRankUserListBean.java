/*
 * Holds one ranked user of a gift ranking page as Gson fills it from the server's JSON, each field
 * from the key in its annotation; ProfileGiftRankBean keeps these in userList.
 */
package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.NobleUserModel;
import com.lorrenia.quasato.user.model.PortraitPendantInfo;
import com.lorrenia.quasato.user.model.UserNameColorModel;
import com.lorrenia.quasato.user.model.VerifiedInfoModel;

/** One user of a gift ranking: who they are, how they show, and the starlight of their gifts. */
public class ProfileGiftRankUserListBean {

    /**
     * A String, so it is kept as sent and is null when the key is absent.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("profile_image")
    public String profileImage;

    @SerializedName("stage_name")
    public String stageName;

    @SerializedName("is_vip")
    public boolean isVip;

    /**
     * Primitive, so a missing key reads as 0, not null.
     */
    @SerializedName("vip_level")
    public int vipLevel;

    @SerializedName("user_level")
    public int userLevel;

    @SerializedName("is_follow")
    public boolean isFollow;

    @SerializedName("is_verified")
    public boolean isVerified;

    @SerializedName("verified_info")
    public VerifiedInfoModel verifiedInfoModel;

    /**
     * A long; a missing key gives 0.
     */
    @SerializedName("starlight")
    public long starlight;

    @SerializedName("is_noble")
    public boolean isNoble;

    @SerializedName("is_noble_visiable")
    public boolean isNobleVisiable;

    /**
     * Object fields such as this stay null when the server leaves them out.
     */
    @SerializedName("noble_info")
    public NobleUserModel nobleUserModel;

    @SerializedName("user_name_color")
    public UserNameColorModel userNameColorModel;

    @SerializedName("portrait_pendant_info")
    public PortraitPendantInfo portraitPendantInfo;
}
