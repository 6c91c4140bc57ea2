package com.lorrenia.quasato.general.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.quasato.user.model.Family;
import com.lorrenia.quasato.user.model.PortraitPendantInfo;
import com.lorrenia.quasato.user.model.SuperSidModel;
import com.lorrenia.quasato.user.model.TailLightEntry;
import com.lorrenia.quasato.user.model.VerifiedInfoModel;

/**
 * What a room user carries besides the gateway's plain fields (the gateway sends it as JSON in
 * "extra"): verification, avatar pendant, mount, privilege ids of card, noble, name colour, bubble
 * and barrage, anchor level icon, tail lights, family and super id. It travels in a Parcel as that same JSON.
 */
public class UserInfoExtraBean implements Parcelable {

    @SerializedName("v_info")
    public VerifiedInfoModel verifiedInfo;

    @SerializedName("portrait_pendant_info")
    public PortraitPendantInfo portraitPendantInfo;

    @SerializedName("card_info_id")
    public String cardInfoId;

    @SerializedName("nobel_privilege_info_id")
    public String nobelPrivilegeInfoId;

    @SerializedName("name_high_id")
    public String nameHighId;

    @SerializedName("bubble_info_id")
    public String bubbleInfoId;

    @SerializedName("barrage_info_id")
    public String barrageInfoId;

    @SerializedName("anchor_level_icon")
    public String anchorLevelIcon;

    @SerializedName("tail_light")
    public TailLightEntry tailLightEntry;

    @SerializedName("family")
    public Family family;

    @SerializedName("super_sid")
    public SuperSidModel superSid;

    @SerializedName("horse")
    public UserHorseBean.UserHorseData horse;

    /** The voice engine that the user's room streams through ("3T", "ZORRO", "ZEGO"). */
    @SerializedName("stream_type")
    public String streamType;

    public UserInfoExtraBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonUtils.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfoExtraBean> CREATOR = new Creator<UserInfoExtraBean>() {
        @Override
        public UserInfoExtraBean createFromParcel(Parcel in) {
            UserInfoExtraBean bean = JsonUtils.fromJson(in.readString(), UserInfoExtraBean.class);
            return bean != null ? bean : new UserInfoExtraBean();
        }

        @Override
        public UserInfoExtraBean[] newArray(int size) {
            return new UserInfoExtraBean[size];
        }
    };
}
