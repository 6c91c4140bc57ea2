package com.lorrenia.quasato.general.history

import com.lorrenia.quasato.general.manager.GeneralManager

/**
 * The party rooms' search history (rooms and users searched for), kept by a GeneralManager of its
 * own: the newest first, at most 30.
 */
object SearchHistoryStore {
    private val store by lazy { GeneralManager("party_search", 30) }

    @JvmStatic
    fun instance(): GeneralManager = store
}
