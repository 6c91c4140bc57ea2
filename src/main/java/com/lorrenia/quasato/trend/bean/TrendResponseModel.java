package com.lorrenia.quasato.trend.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/** A page of a feed: its posts, the URL of the next page, and what the page tells above it. */
public class TrendResponseModel {
    @SerializedName("feed_list")
    public List<TrendResponseItemModel> feedList;
    @SerializedName("callback")
    public String callback;
    @SerializedName("rule_content")
    public String ruleContent;
    @SerializedName("tips")
    public String tips;
    @SerializedName("post_num")
    public Integer postNum;

    public List<TrendResponseItemModel> getFeedList() {
        return feedList;
    }
}
