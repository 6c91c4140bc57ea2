package com.lorrenia.quasato.share.model

import com.google.gson.annotations.SerializedName

/**
 * Where a song's solo entry leads: an in-app deep link, else a web page.
 */
class SoloJumpInfoModel {
    @JvmField
    @SerializedName("is_show")
    var isShow: Boolean = false

    @JvmField
    @SerializedName("h5_link")
    var h5Link: String? = null

    @JvmField
    @SerializedName("deep_link")
    var deepLink: String? = null
}
