package com.lorrenia.quasato.general.bean;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.UserModel;

/**
 * The "me" page of a user: the user, the header counters, the profile tabs and the links of its menu.
 */
public class UserProfileBean {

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

    public UserModel getUser() {
        return user;
    }
}
