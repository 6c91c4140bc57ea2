package com.lorrenia.imsdk.entity

/**
 * The kind of chat that a session of the IM client is: a one-to-one chat or a group chat, each on the
 * category that the service keeps its sessions and missives under.
 */
enum class ChatScene(val category: Category2) {
    SINGLE(Category2.SINGLE),
    GROUP(Category2.GROUP);

    companion object {
        /** The scene of a service category; null for an unknown one. */
        fun from(category: Category2): ChatScene? = values().firstOrNull { it.category == category }
    }
}
