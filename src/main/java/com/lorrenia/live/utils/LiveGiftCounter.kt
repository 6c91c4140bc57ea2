package com.lorrenia.live.utils

/**
 * Counts for a batch gift: a gift sent to several users at once names them as "uid,uid,...".
 */
object LiveGiftCounter {
    /** How many users a batch names (empty parts skipped). */
    @JvmStatic
    fun countUids(uids: String?): Int = uids?.split(',')?.count { it.isNotBlank() } ?: 0
}
