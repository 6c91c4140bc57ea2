package com.lorrenia.quasato.locker.domain.repository

import com.lorrenia.quasato.locker.domain.model.LockerKtv
import io.reactivex.Single

/** The card of the party room the user is in; an error when there is none. */
interface LockerKtvRepository {
    fun getLatest(): Single<LockerKtv>
}
