package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * A room's level page; moreLevel links to the page of further levels.
 */
class RoomLevelBean {
    @JvmField
    @SerializedName("more_level")
    var moreLevel: String? = null
}
