package com.quasato.lorrenia.capturelib.group.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.tweet.GroupTplBean

/**
 * The answer of /sm/video/tpl/config (the group templates' configuration): the templates to shoot in.
 */
class GroupTplRes {
    @SerializedName("tpl_list")
    var tplList: List<GroupTplBean>? = null
}
