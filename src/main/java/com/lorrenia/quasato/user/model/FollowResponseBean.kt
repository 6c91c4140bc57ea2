/*
 * Wraps a follow_status code: 1 means following, 3 means friends, and friends also count as
 * following.
 */
package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

class FollowResponseBean {
    @SerializedName("follow_status")
    var followStatus: Int = 0

    // 是否关注
    fun isFollow(): Boolean {
        return followStatus == 1 || isFriend()
    }

    //好友
    fun isFriend(): Boolean {
        return followStatus == 3
    }
}
