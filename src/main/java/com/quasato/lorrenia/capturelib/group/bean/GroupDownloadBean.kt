package com.quasato.lorrenia.capturelib.group.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.tweet.GroupTplBean

/**
 * The answer of /sm/video/tpl/detail: the template, with the address of its file.
 */
class GroupDownloadBean {
    @SerializedName("tpl")
    var tplBean: GroupTplBean? = null
}
