package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * Whether the current user follows another, and the follow status the server gives.
 */
class FollowRelationBean {
    @SerializedName("is_followed")
    var isFollowed: Boolean = false

    @JvmField
    @SerializedName("follow_status")
    var followStatus: Int = 0
}
