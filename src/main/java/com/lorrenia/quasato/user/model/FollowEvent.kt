package com.lorrenia.quasato.user.model

/**
 * isFriend defaults to false when the caller leaves it out. Java callers read userID and isFollow
 * either as fields or through getUserID()/isFollow().
 */
class FollowEvent(@JvmField var userID: String, @JvmField var isFollow: Boolean, var tag: String, var isFriend: Boolean = false) {
    fun getUserID(): String = userID

    fun isFollow(): Boolean = isFollow
}
