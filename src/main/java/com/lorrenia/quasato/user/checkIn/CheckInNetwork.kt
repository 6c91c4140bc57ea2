/*
 * Wraps the check-in API calls and tracks in UserPreferences when the user last checked in,
 * comparing days as UTC yyyyMMdd numbers. Both fetches attach a doOnNext consumer that runs on
 * each emitted result before RxCache's pass-through transformer. The consumer updates the stored
 * time and posts a CheckInEvent on RxBus.
 */
package com.lorrenia.quasato.user.checkIn

import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.model.CheckInEvent
import com.lorrenia.quasato.user.model.CheckInPageModel
import com.lorrenia.quasato.user.model.CheckInResultModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 *
 * 签到网络请求
 */
class CheckInNetwork {

    companion object {

        /**
         * Turns a millisecond timestamp into its UTC calendar day as a yyyyMMdd number; the
         * fixed-width year, month, day digit order makes numeric comparison match day order.
         */
        fun formatUtcDate(time: Long): Long {
            val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            return sdf.format(Date(time)).toLong()
        }

        fun isDateBeforeToday(time: Long): Boolean {
            return formatUtcDate(time) < formatUtcDate(System.currentTimeMillis())
        }

        /**
         * True only when both the last entry into the check-in screen and the last check-in fall
         * on an earlier UTC day than now.
         */
        fun isCheckInDue(): Boolean {
            return formatUtcDate(UserPreferences.userLastEnterCheckInActTime) < formatUtcDate(System.currentTimeMillis()) && formatUtcDate(UserPreferences.userLastCheckInTime) < formatUtcDate(System.currentTimeMillis())
        }

        /**
         * 签到活动首页
         */
        fun fetchCheckInPage(): Observable<CheckInPageModel> {
            return ApiServiceHolder.api
                    .getCheckInPageData()
                    .doOnNext(CheckInPageConsumer)
                    .compose(RxCache.passThroughTransformer())
        }

        /**
         * 签到
         */
        fun checkIn(): Observable<CheckInResultModel> {
            return ApiServiceHolder.api
                    .checkIn()
                    .doOnNext(CheckInResultConsumer)
                    .compose(RxCache.passThroughTransformer())
        }

        object CheckInPageConsumer : io.reactivex.functions.Consumer<CheckInPageModel> {
            override fun accept(it: CheckInPageModel) {
                onCheckInPage(it)
            }

            private fun onCheckInPage(result: CheckInPageModel) {
                // A null haveCheckedIn does nothing. When the server reports a check-in and both
                // stored times are from earlier days, now is stored and an event posted, so later
                // page loads the same day skip this step.
                result.haveCheckedIn?.run {
                    if (this && CheckInRepository.hasCheckedInToday()) {
                        // 打卡后
                        UserPreferences.userLastCheckInTime = System.currentTimeMillis()
                        RxBus.getInstance().post(CheckInEvent())
                    }
                }
            }
        }

        object CheckInResultConsumer : io.reactivex.functions.Consumer<CheckInResultModel> {
            override fun accept(it: CheckInResultModel) {
                onCheckInResult(it)
            }

            /**
             * Any emitted result, whatever its contents, records now as the last check-in time.
             */
            private fun onCheckInResult(result: CheckInResultModel) {
                // 打卡后
                UserPreferences.userLastCheckInTime = System.currentTimeMillis()
                RxBus.getInstance().post(CheckInEvent())
            }
        }
    }

}
