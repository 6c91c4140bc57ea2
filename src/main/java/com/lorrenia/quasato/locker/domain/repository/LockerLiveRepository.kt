package com.lorrenia.quasato.locker.domain.repository

import com.lorrenia.quasato.locker.domain.model.LockerLive
import io.reactivex.Single

/** The card of the live room the user is in; an error when there is none. */
interface LockerLiveRepository {
    fun getLatest(): Single<LockerLive>
}
