/*
 * Holds one ranking row as Gson reads it from a response: each field is filled from the JSON key
 * in its annotation, and a key the response leaves out keeps the field at its default (null, false
 * or 0).
 */
package com.lorrenia.live.model;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.NobleUserModel;
import com.lorrenia.quasato.user.model.PortraitPendantInfo;
import com.lorrenia.quasato.user.model.UserNameColorModel;
import com.lorrenia.quasato.user.model.VerifiedInfoModel;

/**
 * One row of a gift (starlight) ranking: a user and the starlight they gave.
 */
public class StarModel {
    @SerializedName("uid")
    public String uid;
    @SerializedName("portrait")
    public String portrait;
    @SerializedName("nick")
    public String nick;
    @SerializedName("is_vip")
    public boolean isVip;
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
     * A long read straight from the response; the display falls back to it when sl_abbr is empty.
     */
    @SerializedName("starlight")
    public long starlight;
    /** The starlight shortened for display ("1.2K"); empty to show {@link #starlight} in full. */
    @SerializedName("sl_abbr")
    public String sl_abbr;
    /**
     * The gold sent is kept apart from starlight, and both are read as longs.
     */
    @SerializedName("send_gold")
    public long send_gold;
    @SerializedName("is_noble")
    public boolean isNoble;
    @SerializedName("is_noble_visiable")
    public boolean isNobleVisiable;
    /**
     * Nested objects such as this one stay null when their key is absent, so each needs a null
     * check before use.
     */
    @SerializedName("noble_info")
    public NobleUserModel nobleUserModel;
    @SerializedName("user_name_color")
    public UserNameColorModel userNameColorModel;
    @SerializedName("portrait_pendant_info")
    public PortraitPendantInfo portraitPendantInfo;
}
