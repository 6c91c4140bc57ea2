/*
 * Carries the ids of the posts to delete, which Gson writes as one tweet_ids array.
 */
package com.lorrenia.quasato.bean.RequestBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Deletes several vocal posts (tweets) at once. */
public class DeleteVocalRequest {

    @SerializedName("tweet_ids")
    private List<String> tweetIdList;

    public void setTweetIdList(List<String> tweetIdList) {
        this.tweetIdList = tweetIdList;
    }
}
