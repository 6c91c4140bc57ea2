/*
 * Holds one parsed topic rank response: Gson fills the topics list and callback string from the
 * JSON keys of the same names, and both default to null.
 */
package com.lorrenia.quasato.contentclassify.topic.rank

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.TopicModel

data class TopicRankResponseModel(@JvmField
                                  @SerializedName("topics")
                                  var topics: List<TopicModel>? = null,
                                  @JvmField
                                  @SerializedName("callback")
                                  var callback: String? = null)
