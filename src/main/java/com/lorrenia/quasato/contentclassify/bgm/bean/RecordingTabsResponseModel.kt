package com.lorrenia.quasato.contentclassify.bgm.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.trend.tabchannel.TabCategoryItem

/**
 * A page of videos made with one thing (a song's background music, a prop, a video template):
 * the tabs its videos are sorted into.
 */
open class RecordingTabsResponseModel {
    @SerializedName("tabs")
    var tabs: List<TabCategoryItem>? = null
}
