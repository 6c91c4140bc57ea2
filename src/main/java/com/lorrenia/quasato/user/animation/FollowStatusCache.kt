package com.lorrenia.quasato.user.animation

import androidx.collection.ArrayMap

/**
 * Keeps an in-memory follow flag for each user/target pair, keyed as userID|targetID. isFollowed
 * returns null for pairs never set, so callers can tell an unknown pair from an unfollowed one.
 */
object FollowStatusCache {

    private val cache: MutableMap<String, Boolean> = ArrayMap()

    fun setFollowed(userID: String, targetID: String) {
        cache[buildKey(userID, targetID)] = true
    }

    fun setUnfollowed(userID: String, targetID: String) {
        cache[buildKey(userID, targetID)] = false
    }

    fun isFollowed(userID: String, targetID: String): Boolean? {
        return cache[buildKey(userID, targetID)]
    }

    private fun buildKey(userID: String, targetID: String): String {
        return "$userID|$targetID"
    }

}
