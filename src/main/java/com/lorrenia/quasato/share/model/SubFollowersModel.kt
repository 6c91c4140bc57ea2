package com.lorrenia.quasato.share.model

import com.google.gson.annotations.SerializedName

/**
 * How many followers a user's share reaches, and who they are.
 */
class SubFollowersModel {
    @SerializedName("count")
    var count: Int = 0

    @SerializedName("users")
    var users: List<FriendModel>? = null
}
