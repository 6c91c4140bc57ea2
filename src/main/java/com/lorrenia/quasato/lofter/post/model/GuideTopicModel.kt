package com.lorrenia.quasato.lofter.post.model

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.TopicModel

/**
 * The topics suggested for a new picture post.
 */
class GuideTopicModel {
    @SerializedName("topics")
    var topics: List<TopicModel> = emptyList()
}
