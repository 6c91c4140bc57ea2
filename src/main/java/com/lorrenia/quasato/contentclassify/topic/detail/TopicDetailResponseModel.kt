/*
 * Holds a topic detail response parsed by Gson: the topic, its related topics and its tab
 * categories. Equality and hashing compare the values of all three fields.
 */
package com.lorrenia.quasato.contentclassify.topic.detail

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.trend.tabchannel.DiyCategory

class TopicDetailResponseModel {
    @JvmField
    @SerializedName("topic")
    var topic: TopicModel? = null

    @JvmField
    @SerializedName("related_topics")
    var relatedTopics: List<TopicModel>? = null

    @JvmField
    @SerializedName("tabs")
    var tabs: List<DiyCategory>? = null

    /**
     * Two models are equal when all three fields are equal, with null equal to null. The lists
     * compare element by element.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else other is TopicDetailResponseModel
                && topic == other.topic
                && relatedTopics == other.relatedTopics
                && tabs == other.tabs
    }

    /**
     * Matches equals: a null field counts as 0, and the fields are combined with the multiplier
     * 31.
     */
    override fun hashCode(): Int {
        var result = topic?.hashCode() ?: 0
        result = 31 * result + (relatedTopics?.hashCode() ?: 0)
        result = 31 * result + (tabs?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TopicDetailResponseModel(topic=$topic, relatedTopic=$relatedTopics, tabs=$tabs)"
    }

}
