/*
 * A mentioned user; atTimeInMillis holds the mention time from System.currentTimeMillis.
 */
package com.lorrenia.quasato.hashtag

data class AtUserModel(
        @JvmField var userId: String? = null,
        @JvmField var avatar: String? = null,
        @JvmField var userName: String? = null,
        @JvmField var atTimeInMillis: Long = 0
)
