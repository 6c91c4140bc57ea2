package com.lorrenia.quasato.detail.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.trend.bean.TrendResponseItemModel

/** Tweets recommended below a content detail page. */
class ContentDetailRecommendList {
    @SerializedName("feed_list")
    var items: List<TrendResponseItemModel>? = null
}
