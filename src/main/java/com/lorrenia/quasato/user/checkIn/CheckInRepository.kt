/*
 * Entry point for the check-in page fetch, the due check and main-thread CheckInEvent updates.
 */
package com.lorrenia.quasato.user.checkIn

import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.user.model.CheckInEvent
import com.lorrenia.quasato.user.model.CheckInPageModel
import io.reactivex.Observable

/**
 * 签到活动相关的数据操作
 */
object CheckInRepository {

    fun getCheckInPage(): Observable<CheckInPageModel> =
            CheckInNetwork.fetchCheckInPage()

    /**
     * True when both stored times predate the current UTC day, meaning a check-in is still due.
     */
    fun hasCheckedInToday(): Boolean = CheckInNetwork.isCheckInDue()

    fun observeCheckInEvent(): Observable<CheckInEvent> = RxBus.getInstance()
            .toObservable(CheckInEvent::class.java)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
}
