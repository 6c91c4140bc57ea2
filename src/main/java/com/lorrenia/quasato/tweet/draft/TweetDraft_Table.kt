/*
 * Holds one typed query column per named TweetDraft field, for building DBFlow conditions such as
 * status.eq(...). Each string must match the column's name.
 */
package com.lorrenia.quasato.tweet.draft

import com.raizlabs.android.dbflow.sql.language.property.Property

/**
 * The columns of the tweet drafts ([TweetDraft]) for queries.
 */
object TweetDraft_Table {
    @JvmField
    val draftId = Property<Long>(TweetDraft::class.java, "draftId")

    @JvmField
    val title = Property<String>(TweetDraft::class.java, "title")

    @JvmField
    val createdAt = Property<Long>(TweetDraft::class.java, "createdAt")

    @JvmField
    val status = Property<Int>(TweetDraft::class.java, "status")
}
