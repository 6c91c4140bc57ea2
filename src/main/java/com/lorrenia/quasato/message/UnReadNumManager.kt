package com.lorrenia.quasato.message

import com.google.gson.annotations.SerializedName
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.general.bean.UnReadNumModel
import com.lorrenia.quasato.message.bean.UnReadNumEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * Holds the unread counts of the notification tab and of the following feed. A fetch posts an
 * [UnReadNumEvent] (notification tab badge) and an [UnreadCount] (following feed marker) on the
 * RxBus; [totalUnread] keeps the last following count for pages that subscribe late.
 */
class UnReadNumManager private constructor() {

    private var model: UnReadNumModel? = null
    private var lastFetchTime = 0L

    /** The notification tab's unread total from the last fetch (0 before any). */
    fun getTotalUnread(): Int = model?.allUnreadNum ?: 0

    /** Fetches both counts now. */
    fun fetchUnreadNum() {
        lastFetchTime = System.currentTimeMillis()
        val client = QuasaToApplication.getAppComponent().getApiClient()
        client.fetchUnreadMessageNum()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    model = it
                    RxBus.getDefault().post(UnReadNumEvent(it.allUnreadNum, it, true))
                }, { })
        client.fetchUnreadFollowingMessageNum()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ publish(it) }, { })
    }

    /** Unread new fans and likes from the last fetch, until their tab of the friends page is seen. */
    val fanUnreadNum: Int
        get() = model?.fanUnReadNum ?: 0
    val likeUnreadNum: Int
        get() = model?.likeUnReadNum ?: 0

    fun clearFanUnread() {
        model?.fanUnReadNum = 0
    }

    fun clearLikeUnread() {
        model?.likeUnReadNum = 0
    }

    /** Fetches again only when the last fetch is older than [STALE_MILLIS]. */
    fun refreshUnreadIfStale() {
        if (System.currentTimeMillis() - lastFetchTime > STALE_MILLIS) {
            fetchUnreadNum()
        }
    }

    /** The following feed has been seen: its count drops to 0. */
    fun clearFollowingCount() {
        publish(UnreadCount(0))
    }

    private fun publish(count: UnreadCount) {
        totalUnread.onNext(count)
        RxBus.getDefault().post(count)
    }

    /** Unread items of the following feed. */
    class UnreadCount(@JvmField @SerializedName("count") val count: Int)

    companion object {
        private const val STALE_MILLIS = 60_000L

        private val instance = UnReadNumManager()

        /** True while the following feed is the page in front; its marker is hidden then. */
        @JvmField
        var isForeground = false

        /** The last following count posted. */
        @JvmField
        val totalUnread: BehaviorSubject<UnreadCount> = BehaviorSubject.create()

        @JvmStatic
        fun getInstance(): UnReadNumManager = instance

        @JvmStatic
        fun get(): UnReadNumManager = instance

        /** The manager whose following count the caller clears. */
        fun getTotalUnread(): UnReadNumManager = instance

        @JvmStatic
        fun setForeground(foreground: Boolean) {
            isForeground = foreground
        }
    }
}
