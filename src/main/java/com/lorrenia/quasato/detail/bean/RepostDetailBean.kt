package com.lorrenia.quasato.detail.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.tweet.TweetBean

/** A page of a tweet's reposts, with the URL of the next page. */
class RepostDetailBean {
    @SerializedName("reposts")
    var reposts: List<TweetBean>? = null

    @SerializedName("callback")
    var callback: String? = null
}
