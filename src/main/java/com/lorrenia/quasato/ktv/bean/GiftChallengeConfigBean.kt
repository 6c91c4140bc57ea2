package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * A room's gift challenge settings as the server keeps them, and the rules text shown with them.
 */
class GiftChallengeConfigBean {
    @JvmField
    @SerializedName("rules")
    var rules: String? = null
}
