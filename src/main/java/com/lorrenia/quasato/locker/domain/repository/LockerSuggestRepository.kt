package com.lorrenia.quasato.locker.domain.repository

import com.lorrenia.quasato.locker.domain.model.LockSuggest
import io.reactivex.Single

/**
 * The recommendations for the lock screen (lives, party rooms, recordings or songs, in turn); a
 * shown one is marked dismissed so that it is not shown again.
 */
interface LockerSuggestRepository {
    fun getSuggestions(): Single<List<LockSuggest>>

    fun markDismissed(suggest: LockSuggest)
}
