package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of a user's gift ranking: the ranked users, the rule shown above them (title and text)
 * and the callback that fetches the next page (empty on the last one).
 */
public class ProfileGiftRankBean {

    @SerializedName("user_list")
    public List<ProfileGiftRankUserListBean> userList;

    @SerializedName("rule_title")
    public String ruleTitle;

    @SerializedName("rule_content")
    public String ruleContent;

    @SerializedName("callback")
    public String callback;
}
