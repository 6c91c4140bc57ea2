/*
 * Carries a user id, its new blocked state and a tag string together.
 */
package com.lorrenia.quasato.user.model

data class BlockEvent(
    @JvmField var userID: String,
    @JvmField var isBlocked: Boolean,
    @JvmField var tag: String)
