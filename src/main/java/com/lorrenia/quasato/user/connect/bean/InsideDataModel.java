/*
 * Gson model for a page of users: the total count, the user_list entries and the callback string.
 */
package com.lorrenia.quasato.user.connect.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InsideDataModel {

    @SerializedName("total")
    public int totalFriendsNum;
    @SerializedName("user_list")
    public List<InsideUserModel> insideUserList;
    @SerializedName("callback")
    public String loadMoreLink;
}
