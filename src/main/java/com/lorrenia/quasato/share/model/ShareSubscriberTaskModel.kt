package com.lorrenia.quasato.share.model

/**
 * A share just handed to another app, kept until its page comes back (ShareTaskTracker): what was
 * shared (taskType 0: the app, 1: a recording, 2: a picture, 3: a tweet), its id, the channel's
 * typeId and, for a tweet, the tag reported with it.
 */
data class ShareSubscriberTaskModel(
    val taskType: Int,
    val id: String? = null,
    val typeId: Int,
    val smType: String? = null
)
