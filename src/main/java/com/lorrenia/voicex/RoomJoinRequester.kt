/*
 * Starts a room join through a headless RxRoomTransitFragment and reports back as an Observable.
 * requestJoinRoom creates a PublishSubject, hands it to the fragment, which opens the transit
 * screen and later emits on it, and returns the concatenation of the collected requests, here that
 * single subject. The fragment is looked up or added on first use and reused by tag afterwards.
 * With no fragment available, the subject completes at once and the caller gets completion with no
 * value.
 */
package com.lorrenia.voicex

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.ktvlib.parcel.IntParcel
import com.lorrenia.quasato.ktv.bean.RoomBean
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RoomJoinRequester constructor(context: Context) {
    /**
     * Kotlin lazy caches the first result, including null, so a failed lookup stays null for this
     * requester's lifetime.
     */
    private val mRxPermissionsFragment by lazy { findOrAddFragment(context) }
    fun requestJoinRoom(
        roomBean: RoomBean?,
        logRecordBean: LogRecordBean?,
        logBypassBean: LogBypassBean?,
        intent: IntParcel?
    ): Observable<Boolean> {
        val requests = mutableListOf<Observable<Boolean>>()

        val partyTransitObservable: PublishSubject<Boolean>? = PublishSubject.create<Boolean>()
        partyTransitObservable?.let {
            requests.add(it)
            val fragment = mRxPermissionsFragment
            if (fragment != null) {
                fragment.launchPartyTransit(it, roomBean, logRecordBean, logBypassBean, intent)
            } else {
                // Completes without an item; a PublishSubject passes this terminal event on to
                // later subscribers as well.
                it.onComplete()
            }
        }

        // concat subscribes to each source only after the previous one completes.
        return Observable.concat(Observable.fromIterable(requests))
    }

    private fun findOrAddFragment(context: Context): RxRoomTransitFragment? {
         return try {
            // Falls back to the StateManager's current activity when the context is not a
            // FragmentActivity; if neither is, !! throws and the catch reports it and returns
            // null.
            val activity = (context as? FragmentActivity ?: StateManager.getInstance()
                .currentActivity as? FragmentActivity)!!
            // commitNowAllowingStateLoss attaches the fragment synchronously, so it can launch the
            // transit screen in the same call.
            activity.let { findFragment(it) } ?: RxRoomTransitFragment().also { fragment ->
                activity.supportFragmentManager.beginTransaction()
                    .add(fragment, "RxRoomTransit")
                    .commitNowAllowingStateLoss()
            }
        } catch (ex: Exception) {
            AppRouter.postCaughtException(ex)
            null
        }
    }

    private fun findFragment(activity: FragmentActivity): RxRoomTransitFragment? {
        return activity.supportFragmentManager.findFragmentByTag("RxRoomTransit") as? RxRoomTransitFragment
    }
}
