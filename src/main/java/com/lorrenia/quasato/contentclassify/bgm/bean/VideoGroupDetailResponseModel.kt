package com.lorrenia.quasato.contentclassify.bgm.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.tweet.GroupTplBean

/**
 * A video template group's page: the template and the tabs of the videos made with it.
 */
class VideoGroupDetailResponseModel : RecordingTabsResponseModel() {
    @SerializedName("tpl")
    var tplBean: GroupTplBean? = null
}
