package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.BaseUserModel

/**
 * One of the top gift givers of a live: the user, the user's roles in the room and whether the
 * signed-in user follows the giver.
 */
class LiveCurrentTopGiftBean : BaseUserModel() {
    @SerializedName("roles")
    @JvmField
    var roles: MutableList<Int>? = null

    @SerializedName("is_followed")
    @JvmField
    var isFollowed: Boolean = false
}
