package com.lorrenia.quasato.online.event

/**
 * A share task of kind 0 finished: the page (the activity with hash ownerHash) came back after
 * sharing through the channel typeId.
 */
class ShareTaskEvent(
    @JvmField val ownerHash: Int?,
    @JvmField val typeId: Int
)
