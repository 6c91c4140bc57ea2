package com.quasato.lorrenia.capturelib.pickbgm.model

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.tweet.TweetBean

/**
 * The answer of /sm/bgm/tabs: the music picker's tabs and the post whose music is the current one.
 */
class BgmMainRes {
    @SerializedName("tabs")
    var tabs: List<BgmTabBean>? = null

    @SerializedName("current_bgm")
    var currentBgmRecording: CurrentBgm? = null

    class CurrentBgm {
        @SerializedName("tweet")
        var currentTweetBean: TweetBean? = null
    }
}
