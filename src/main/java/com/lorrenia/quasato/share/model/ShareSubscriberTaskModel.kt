package com.lorrenia.quasato.share.model

/**
 * A finished share, reported for the share tasks: what was shared (shareType 0: the app, 1: a
 * recording), its id and the channel's typeId.
 */
data class ShareSubscriberTaskModel(
    val shareType: Int,
    val id: String? = null,
    val channel: Int
)
