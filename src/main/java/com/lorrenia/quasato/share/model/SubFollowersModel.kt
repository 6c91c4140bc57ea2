package com.lorrenia.quasato.share.model

import com.google.gson.annotations.SerializedName

/**
 * How many followers a user's share reaches.
 */
class SubFollowersModel {
    @SerializedName("count")
    var count: Int = 0
}
