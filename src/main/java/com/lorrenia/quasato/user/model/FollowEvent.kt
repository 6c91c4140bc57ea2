package com.lorrenia.quasato.user.model

/**
 * isFriend defaults to false when the caller leaves it out.
 */
class FollowEvent(var userID: String, var isFollow: Boolean, var tag: String, var isFriend: Boolean = false)
