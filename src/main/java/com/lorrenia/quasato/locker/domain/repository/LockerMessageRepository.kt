package com.lorrenia.quasato.locker.domain.repository

import com.lorrenia.quasato.locker.domain.model.LockerMessage
import io.reactivex.Observable

/** The card of the unread messages; none when nothing is unread. */
interface LockerMessageRepository {
    fun getLatest(): Observable<LockerMessage>
}
