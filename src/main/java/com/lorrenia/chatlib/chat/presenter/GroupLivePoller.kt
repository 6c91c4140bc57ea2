/*
 * While resumed, refreshes the group live list from GroupLiveDataSource once a minute on the main
 * thread. resume starts the interval and pause disposes it, so the two should alternate because
 * timer holds only one subscription.
 */
package com.lorrenia.chatlib.chat.presenter

import com.lorrenia.chatlib.chat.function.GroupLiveListView
import com.lorrenia.quasato.general.list.ListPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class GroupLivePoller(
    private val groupId: String
) : ListPresenter<Any, GroupLiveListView>(GroupLiveDataSource(groupId), { it }, null) {
    private var timer: Disposable? = null
    private var pollCount: Int = 0

    override fun resume() {
        super.resume()
        // Only the first resume waits before refreshing; later resumes refresh right away
        val delay = if (pollCount == 0) 1L else 0L
        pollCount++
        timer = Observable.interval(
            delay,
            1L,
            TimeUnit.MINUTES
        ).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // true selects the first-page endpoint, so each tick also re-reads the entrance
            // settings.
            requestData(true, "")
        }
    }

    override fun pause() {
        super.pause()
        // Stops the ticks while paused; clearing timer lets the next resume start a new interval.
        timer?.takeUnless { it.isDisposed }?.dispose()
        timer = null
    }
}
