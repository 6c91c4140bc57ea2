package com.lorrenia.quasato.contentclassify.bgm.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.props.model.Props

/**
 * The video page of a recording's background music (the post it comes from and how many videos use
 * it) or of a prop; its tabs list the videos made with it.
 */
class RecordingVideoDetailResponseModel : RecordingTabsResponseModel() {
    @SerializedName("sm")
    var tweetBean: TweetBean? = null

    @SerializedName("use_num")
    var bgmUseNum: Long = 0

    @SerializedName("props")
    var propsBean: Props? = null
}
