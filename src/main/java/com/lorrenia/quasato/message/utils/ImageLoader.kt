package com.lorrenia.quasato.message.utils

/**
 * Figures of the message texts.
 */
object ImageLoader {

    /** A chart place as the texts show it: places count from 1, so anything lower shows as 1. */
    @JvmStatic
    fun formatRankNum(rank: Int?): Int? = rank?.coerceAtLeast(1)
}
