/*
 * Carries the user's "me" page as Gson fields and crosses a Parcel as one JSON string.
 * writeToParcel writes JsonUtils.toJson of the whole bean, and CREATOR reads that string back
 * through JsonUtils.fromJson. So each field, nested models and lists included, only has to survive
 * that JSON round trip, and a new field needs no change to the parcel code.
 */
package com.lorrenia.quasato.general.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrenia.framework.utils.JsonUtils;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.MyToolsModel;
import com.lorrenia.quasato.user.model.ShopInfoModel;
import com.lorrenia.quasato.user.model.UserModel;

/**
 * The "me" page of a user: the user, the header counters, the profile tabs, the links of its menu
 * and its shop and tools entries.
 * It travels in a Parcel as its JSON.
 */
public class UserProfileBean implements Parcelable {

    @SerializedName("user")
    public UserModel user;

    @SerializedName("x_list")
    public List<ProfileTitleItemBean> xList;

    @SerializedName("tabs")
    public List<TabBean> tabs;

    @SerializedName("feedback_link")
    public String feedBackLink;

    @SerializedName("income_link")
    public String incomeLink;

    @SerializedName("wallet_link")
    public String walletLink;

    @SerializedName("gift_wall_link")
    public String giftWallLink;

    @SerializedName("store_link")
    public String storeLink;

    @SerializedName("shop_info")
    public ShopInfoModel mShopInfoModel;

    @SerializedName("my_tools")
    public MyToolsModel myToolsModel;

    public UserModel getUser() {
        return user;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One string holds the whole bean, so writer and reader agree only on this single
        // writeString/readString pair.
        dest.writeString(JsonUtils.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserProfileBean> CREATOR = new Creator<UserProfileBean>() {
        @Override
        public UserProfileBean createFromParcel(Parcel in) {
            // Whatever fromJson returns is passed on as it is: if it returns null, so does this
            // creator, with no empty-bean fallback as in UserInfoExtraBean.
            return JsonUtils.fromJson(in.readString(), UserProfileBean.class);
        }

        @Override
        public UserProfileBean[] newArray(int size) {
            return new UserProfileBean[size];
        }
    };
}
