/*
 * Keeps an ordered list of live rooms for vertical swiping and moves the presenter to the
 * neighbouring room on each switch. At construction, one of two load strategies fills the list:
 * from the category cache when a category is set, or otherwise from the first API page with timed
 * retries. The next page is then prefetched into nextPageData. Switching forward or back finds the
 * neighbour by live_id, wraps at either end or splices in the buffered page, and prefetches when
 * close to an end. Each switch, and a repeating one-minute timer, calls requestLiveStatus, which
 * sends up to twenty ids around the target to the server and drops the ones it returns from the
 * list. All paging shares one page counter, one loading flag and one buffer for both directions.
 */
package com.lorrenia.livelib.room.delegate

import android.app.Activity
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.lorrenia.common.utils.Analytics
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.livelib.bean.LiveDataBean
import com.lorrenia.livelib.bean.MultiLiveIdRep
import com.lorrenia.livelib.bean.MultiLiveIdReq
import com.lorrenia.livelib.cache2.LiveCategoryCache
import com.lorrenia.livelib.event.LiveLabelEvent
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.livelib.room.LiveWatchLogger
import com.lorrenia.livelib.room.server.CallSignalManager
import com.lorrenia.livelib.room.sdk.LiveCallModel
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.live.model.LiveModel
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class LiveRoomVerticalSwitchDelegate(activity: Activity, mRoomCallback: LiveRoomCallback?, private var category: String?) : LiveRoomPresenter(activity, mRoomCallback) {

    companion object

    /**
     * Rooms in swipe order; null until a strategy delivers data and again after destroy. The
     * select methods and status checks change this same list in place.
     */
    private var liveModels: MutableList<LiveModel>? = null
    /**
     * Index of the last requested API page. loadPage increments it before fetching and decrements
     * it on error, so the same page is requested again.
     */
    private var page = 0
    /**
     * One prefetched page, already stripped of ids in liveIDs. Both directions consume it:
     * selectNextLive appends it, selectPrevLive prepends it reversed, and either then sets it back
     * to null.
     */
    private var nextPageData: List<LiveModel>?= null
    /**
     * True while a loadPage request is in flight and reset on completion or error, so at most one
     * page fetch runs at a time.
     */
    private var loading: Boolean = false
    /**
     * Set in init. loadPage turns it off when a page comes back empty, after which no further
     * pages are requested.
     */
    private var enabled: Boolean = false
    /**
     * Created by the first failed RetryLoadStrategy fetch and reused to schedule later retries.
     */
    private var retryHandler: Handler? = null
    /**
     * Direction of the last switch or drag; AutoSwitchTask reads it to decide which neighbour to
     * check.
     */
    private var forward = false
    /**
     * Every live_id ever placed in liveModels. It only grows: removals in requestLiveStatus leave
     * ids here, so those rooms stay filtered out of later pages.
     */
    private val liveIDs = hashSetOf<String>()
    private lateinit var handler: Handler
    /**
     * Time the last status request finished; requestLiveStatus skips calls made within 60 seconds
     * of it.
     */
    private var lastRefreshTime = 0L

    /**
     * enabled must be true before the strategy runs, because both strategies call loadPage, which
     * returns at once when disabled.
     */
    init {
        enabled = true
        handler = Handler()
        val strategy = createLoadStrategy()
        strategy.load()
        handler.postDelayed(AutoSwitchTask(), 60 * 1000L)
    }

    /**
     * A non-empty category uses the cached category list. A null or empty one falls back to
     * fetching page 0 from the API with retries.
     */
    private fun createLoadStrategy(): LoadStrategy {
        if (!TextUtils.isEmpty(category)) {
            return CategoryLoadStrategy()
        } else {
            return RetryLoadStrategy()
        }
    }

    /**
     * Replaces the list and records its ids; every model must carry a non-null live_id, since
     * refreshLiveIds asserts it with !!.
     */
    private fun setLiveList(models: MutableList<LiveModel>?) {
        this.liveModels = models
        refreshLiveIds()
    }

    /**
     * Adds the ids of all current models to the set. The set ignores duplicates, so calling this
     * after each insertion only adds the new ones.
     */
    private fun refreshLiveIds() {
        liveModels?.forEach {
            liveIDs += it.live_id!!
        }
    }

    /**
     * Appends or prepends a whole page, then records its ids. When liveModels is null the safe
     * calls leave everything unchanged.
     */
    private fun insertLives(appendToEnd: Boolean, liveData: List<LiveModel>?) {
        if (appendToEnd) {
            liveData?.let {
                liveModels?.addAll(liveData)
            }
        } else {
            liveData?.let { liveModels?.addAll(0, liveData) }
        }
        refreshLiveIds()
    }

    private fun insertLive(appendToEnd: Boolean, live: LiveModel?) {
        if (live == null)
            return
        if (appendToEnd) {
            liveModels?.add(live)
        } else {
            liveModels?.add(0, live)
        }
        refreshLiveIds()
    }

    /**
     * Matches the guard in selectNextLive and selectPrevLive, which return null for one room or
     * none.
     */
    fun hasMultipleLives(): Boolean {
        return liveModels?.run { size > 1 } ?: false
    }



    /**
     * Removing all callbacks from handler also ends the self-reposting AutoSwitchTask. With
     * liveModels null, the select methods return null afterwards.
     */
    override fun destroy() {
        super.destroy()
        category = null
        liveModels = null
        page = 0
        retryHandler?.removeCallbacksAndMessages(null)
        retryHandler = null
        forward = false
        handler.removeCallbacksAndMessages(null)
    }

    /** A drag towards the next ([toNext]) or previous live has begun. */
    fun onSwitchStart(toNext: Boolean) {
        // The direction is stored before any switch happens, so a later AutoSwitchTask run checks
        // the room being dragged towards.
        forward = toNext
    }

    /**
     * Moves the presenter to the next or previous room. The watch log, the call signal built from
     * getHostIdLong and the watch stats all belong to the room being left, so they run before
     * setLiveModel. After it, getLiveModel refers to the new room for stats, analytics and the
     * messages. When there is no neighbour, an event is posted on RxBus instead.
     */
    fun switchLive(forward: Boolean) {
        this.forward = forward
        val live = if (forward) selectNextLive() else selectPrevLive()
        if (live != null) {
            //记录退出上一房间
            LiveWatchLogger.logWatchResult(getLiveModel(), getSourceName(), 3)

            //通知通话服务切换直播间
            if (LiveManager.isVideoCallEnabled()) {
                // The signal goes from the current user to the host of the room still set. It is
                // sent only if a current CallSignalManager exists.
                val model = LiveCallModel.LiveCallModelBuilder()
                    .setSubtype(16)
                    .setToUid(getHostIdLong().toString())
                    .setFromUid(UserManager.currentUserId())
                    .build()
                CallSignalManager.getCurrent()?.sendCallModel(model)
            }

            //发送打点
            LiveWatchLogger.logWatchStats()

            //切换直播间
            setLiveModel(live)

            getLiveModel()?.resetLiveStaticData()
            getLiveModel()?.recordEnterRoomTime(7)
            Analytics.logEvent(
                UserPreferences.currentUserId.orEmpty(),
                "liveId=" + getLiveModel()?.live_id + "&broadcastId=" + LiveManager.getBroadcasterId()
            )
            //发送事件
            sendLiveMessage(18, live)
            notifyRoomChanged(false)
        } else {
            RxBus.getDefault().post(LiveLabelEvent("switch_delegate_live_data_null"))
        }
    }

    fun notifyRoomChanged(kick: Boolean) {
        Logger2.d("LiveRoomVerticalSwitchDelegate", "room_name:" + getLiveModel()?.name)
        sendLiveMessage(7)
    }

    /**
     * 选择下一个直播，接近列表末尾时预加载下一页
     */
    private fun selectNextLive(): LiveModel? {
        // With one room or none there is nothing to switch to.
        if ((liveModels?.size ?: 0) <= 1)
            return null
        liveModels?.run {
            // Index of the room after the current one. If the current id is absent, indexOfLiveId
            // gives -1 and this becomes 0, the first room.
            val curArrIndex = indexOfLiveId(getLiveId().toString()) + 1
            // Prefetching starts once the target is within the last three places. For example,
            // with 20 rooms the trigger is 17, so moving from 16 to 17 starts a load. With three
            // rooms or fewer the trigger is 0, so every forward switch prefetches while nothing is
            // buffered.
            val triggerIndex = if (size <= 3) 0 else size - 3
            var dispatchIndex:Int
            // Past the end: without a buffered page it wraps to room 0 and requests the next page.
            // With one, it appends the page and moves to its first room, which now sits at
            // curArrIndex.
            if (curArrIndex >= size) {
                if (CollectionUtils.isEmpty(nextPageData)) {
                    loadPage(null)
                    dispatchIndex = 0
                } else {
                    insertLives(true, nextPageData)
                    nextPageData = null
                    dispatchIndex = curArrIndex
                }
            } else {
                dispatchIndex = curArrIndex
                if ((triggerIndex <= curArrIndex)
                    && size >= curArrIndex
                ) {
                    // Prefetch only while nothing is buffered; a fetch here would overwrite a page
                    // still waiting in nextPageData.
                    if (nextPageData == null) {
                        loadPage(null)
                    }
                }
            }
            //请求直播间是否存在
            requestLiveStatus(dispatchIndex)
            return get(if (dispatchIndex < 0) 0 else dispatchIndex)
        }
        return null
    }

    /**
     * Builds the id window for a status check: up to ten rooms before the index, plus the index
     * and the nine after it. Index -1 and index size are the places just outside the list. When a
     * page is buffered, it is joined to a copy of the list on that side so the window can reach
     * its rooms. Returns null when there are no rooms.
     */
    private fun collectLiveIdsAround(arrIndex: Int): List<String>? {
        if(CollectionUtils.isEmpty(liveModels))
            return null
        // Working on a copy lets the buffered page be joined without touching liveModels.
        var extArr = ArrayList(liveModels)
        val around10 = if (arrIndex == -1 && nextPageData != null) {// prev
            extArr.addAll(0, nextPageData!!.reversed())
            // The page sits in front, reversed as selectPrevLive places it, so old index 0 is now
            // at nextPageData.size. With a 4-room buffer and 30 rooms, the copy holds 34 and the
            // window is [0, 14).
            val extLastIndex = nextPageData!!.size
            extArr.subList((extLastIndex - 10).coerceAtLeast(0), (extLastIndex + 10).coerceAtMost(extArr.size))
        } else if (arrIndex == extArr.size && nextPageData != null) {// next
            // Appended as selectNextLive would append it, so arrIndex now points at the page's
            // first room.
            extArr.addAll(nextPageData!!)
            extArr.subList((arrIndex - 10).coerceAtLeast(0), (arrIndex + 10).coerceAtMost(extArr.size))
        } else if (arrIndex in 0..(10 - 1)) {
            extArr.subList(0, (arrIndex + 10).coerceAtMost(extArr.size))
        } else {
            // This branch also takes index -1 with no buffer: the start is clamped to 0 and the
            // end to 9.
            extArr.subList(
                (arrIndex - 10).coerceAtLeast(0),
                (arrIndex + 10).coerceAtMost(extArr.size)
            )
        }
        val liveIds = arrayListOf<String>()
        // Rooms without a live_id are left out.
        around10.forEach { model->
            model.live_id?.run {
                liveIds.add(this.toString())
            }
        }
        return liveIds
    }

    private fun selectPrevLive(): LiveModel? {
        if ((liveModels?.size ?: 0) <= 1)
            return null
        liveModels?.run {
            // Index of the room before the current one. An absent current id gives -2, which is
            // handled as the wrap case below.
            var curArrIndex = indexOfLiveId(getLiveId().toString()) - 1
            // Before the start: with no buffer, it wraps to the last room and requests a page.
            // With one, it prepends the page reversed and recomputes from the current room's new
            // place. For example, buffer [A, B, C] goes in front as [C, B, A], the current room
            // moves from 0 to 3, and the target is index 2, A.
            if (curArrIndex < 0) {
                if (CollectionUtils.isEmpty(nextPageData)) {
                    curArrIndex = size - 1
                    loadPage(null)
                } else {
                    nextPageData?.let { data->
                        insertLives(false, data.reversed())
                        curArrIndex = indexOfLiveId(getLiveId().toString()) - 1
                        nextPageData = null
                    }
                }
            } else {
                // Going back, prefetching starts once the target is at index 1 to 4 and nothing is
                // buffered.
                if(curArrIndex in 1..4 && nextPageData == null) {
                    loadPage(null)
                }
            }
            //请求直播间是否存在
            requestLiveStatus(curArrIndex)
            return get(if(curArrIndex < 0) (size - 1) else curArrIndex)
        }
        return null
    }

    /**
     * Peeks at the room a forward switch would show, without changing state. At the last room with
     * a buffered page, it is the page's first room, as in selectNextLive. Otherwise it is the next
     * index, wrapping to 0; an absent current id also yields room 0.
     */
    val nextLive: LiveModel?
        get() {
            if (CollectionUtils.isEmpty(liveModels)) return null
            var nextLive: LiveModel? = null
            val index: Int = indexOfLiveId(getLiveId().toString())
            val curListSize: Int = liveModels!!.size
            if (index == curListSize - 1 && !CollectionUtils.isEmpty(nextPageData)) {
                if (nextPageData != null) {
                    nextLive = nextPageData!![0]
                }
            } else {
                var changeIndex = index + 1
                changeIndex = changeIndex.coerceAtLeast(0).coerceAtMost(curListSize)
                if (changeIndex >= curListSize) {
                    changeIndex = 0
                }
                nextLive = liveModels!![changeIndex]
                Logger2.d("LiveRoomVerticalSwitchDelegate", "nextLiveData:" + nextLive.name)
            }
            return nextLive
        }

    /**
     * Peeks at the room a backward switch would show. At index 0 with a buffered page, it is the
     * page's first room, which selectPrevLive places just before the current room after reversing
     * the page. Otherwise it is the previous index, wrapping to the last room, which an absent
     * current id also yields.
     */
    val prevLive: LiveModel?
        get() {
            if (CollectionUtils.isEmpty(liveModels)) return null
            var nextLive: LiveModel? = null
            val index: Int = indexOfLiveId(getLiveId().toString())
            if (index == 0 && !CollectionUtils.isEmpty(nextPageData)) {
                if (nextPageData != null) {
                    nextLive = nextPageData!![0]
                }
            } else {
                if (CollectionUtils.isEmpty(liveModels)) return null
                val curListSize: Int = liveModels!!.size
                var changeIndex: Int = index - 1
                if (changeIndex < 0) {
                    changeIndex = curListSize - 1
                }
                if (0 <= changeIndex && changeIndex < curListSize) { // 下标不越界
                    nextLive = liveModels!![changeIndex]
                    Logger2.d("LiveRoomVerticalSwitchDelegate", "prevLiveData:" + nextLive.name)
                }
            }
            return nextLive
        }

    /**
     * Linear search comparing ids as strings; returns -1 when the id is absent or the list is
     * null.
     */
    private fun indexOfLiveId(liveId: String): Int {
        liveModels?.forEachIndexed { index, liveModel ->
            if (liveModel.live_id.toString() == liveId) {
                return index
            }
        }
        return -1
    }

    override fun handleMessage(msg: Message?) {
    }

    /**
     * A null category is sent as "0".
     */
    private fun fetchLiveCategory(page: Int, category: String?): Observable<LiveDataBean.LiveData> {
        return LiveApiRepository.getCategoryData(category ?: "0", page)
            .compose(RxCache.passThroughTransformer())
    }

    private interface LoadStrategy {
        fun load()
    }

    /**
     * Used without a category: fetches the current page (0 at start), makes sure the watched room
     * is in the list, then prefetches the next page.
     */
    private inner class RetryLoadStrategy : LoadStrategy {

        override fun load() {
            loadPageWithRetry()
        }

        /**
         * Failures so far. Once it passes max_retry, no further attempt is scheduled.
         */
        private var retryCounter = 0
        private val max_retry = 5
        private fun loadPageWithRetry() {
            val disposable: io.reactivex.disposables.Disposable = fetchLiveCategory(page, category)
                .subscribe({ liveData: LiveDataBean.LiveData ->
                    setLiveList(liveData.lives)
                    var index = indexOfLiveId(getLiveId().toString())
                    if(liveModels!= null) {
                        // A watched room missing from the fetched list is put first, so switching
                        // starts from index 0.
                        if(index < 0) {
                            index = 0
                            insertLive(false, getLiveModel())
                        }
                        sendLiveMessage(87)
                    }
                    // The callback captures index, so message 94 follows only when the watched
                    // room ended up first and the next page came back non-empty.
                    loadPage(object : SwitchCallback {
                        override fun onComplete() {
                            if(index == 0) {
                                sendLiveMessage(94)
                            }
                        }
                    })
                }) { error: Throwable ->
                    retryCounter++
                    if (retryCounter <= max_retry) {
                        if (retryHandler == null) {
                            retryHandler = Handler()
                        }
                        retryHandler?.postDelayed({ loadPageWithRetry() }, retryCounter * 3000L) // 3,6,9,12,15
                    }
                }
            addDisposable(disposable)
        }
    }

    /**
     * Used with a category: the list comes from LiveCategoryCache, and the next page is requested
     * at once rather than after the cache delivers. Only ids already recorded when that page
     * arrives are filtered out of it.
     */
    private inner class CategoryLoadStrategy : LoadStrategy {
        override fun load() {
            category?.run {
                LiveCategoryCache.load(this)
                    .subscribe(Consumer { liveData: LiveDataBean.LiveData ->
                        setLiveList(liveData.lives)
                        if (liveModels != null) {
                            sendLiveMessage(87)
                        }
                    })
            }
            loadPage(object : SwitchCallback {
                override fun onComplete() {
                    // Message 94 is sent only when the watched room is first and the prefetched
                    // page still holds rooms after filtering.
                    if (indexOfLiveId(getLiveId().toString()) == 0 && !CollectionUtils.isEmpty(nextPageData)) {
                        sendLiveMessage(94)
                    }
                }
            })
        }
    }

    /**
     * Runs every 60 seconds from init until destroy clears handler. It does not switch rooms; it
     * only requests a status check around the neighbour in the last direction, which
     * requestLiveStatus throttles itself.
     */
    inner class AutoSwitchTask: Runnable {
        override fun run() {
            val index = if (forward) indexOfLiveId(getLiveId().toString()) + 1 else indexOfLiveId(getLiveId().toString()) - 1
            requestLiveStatus(index)
            handler.postDelayed(this, 60 * 1000L)
        }
    }

    /**
     * Fetches the next API page into nextPageData. A non-empty page replaces the buffer after ids
     * already seen are removed, and only then does the callback run; an empty page or an error
     * skips the callback.
     */
    private fun loadPage(callback: SwitchCallback?) {
        if (!enabled || loading) return
        loading = true
        Logger2.d("LiveRoomVerticalSwitchDelegate", "page:" + (page + 1) + ',' + "curLiveSize:" + liveModels?.size + ',' + "mNextPageData:" + nextPageData?.size + "," + "curIndex:" + indexOfLiveId(getLiveId().toString())
        )
        page += 1
        val disposable: io.reactivex.disposables.Disposable = fetchLiveCategory(page, category)
            .subscribe({ liveData ->
                //过滤
                if (CollectionUtils.isEmpty(liveData.lives)) {
                    // An empty page ends paging; loading is still reset by the completion handler.
                    enabled = false
                } else {
                    nextPageData = liveData.lives?.filter { !liveIDs.contains(it.live_id)}
                    callback?.onComplete()
                }
            }, {
                page--
                loading = false
            }, { loading = false })
        addDisposable(disposable)
    }

    private interface SwitchCallback {
        fun onComplete()

    }

    /**
     * Sends the ids around clickedIndex to the server and removes the rooms it returns from
     * liveModels. Calls made within 60 seconds of the last finished request return at once, since
     * lastRefreshTime is only set in onFinish.
     */
    private fun requestLiveStatus(clickedIndex: Int) {
        val currentTime = System.currentTimeMillis()
        if(currentTime - lastRefreshTime < 60 * 1000L) {
            return
        }
        val liveIds = StringBuilder()
        val contactIds = collectLiveIdsAround(clickedIndex)
        if (CollectionUtils.isEmpty(contactIds))
            return
        // Ids are joined with commas, with no trailing comma.
        for (index in contactIds!!.indices) {
            liveIds.append(contactIds[index])
            if (index < contactIds.size - 1) {
                liveIds.append(",")
            }
        }
        LiveApiRepository.checkMultiLiveStatus(MultiLiveIdReq(liveIds.toString()), object : ApiSubscriber<MultiLiveIdRep>() {
            override fun onData(rep: MultiLiveIdRep) {
                removeEndedLives(rep)
            }

            // Removes every room whose id is in the response, keeping order. The same list object
            // is cleared and refilled, so the select methods see the change.
            fun removeEndedLives(multiLiveIdRep: MultiLiveIdRep?) {
                if (multiLiveIdRep == null || CollectionUtils.isEmpty(multiLiveIdRep.data))
                    return

                multiLiveIdRep.data?.run {
                    val returnedIds = this
                    //移除返回列表中的直播
                    liveModels?.run {
                        val newArr = this
                            .filterNot { liveModel -> returnedIds.contains(liveModel.live_id.toString()) }
                            .toMutableList()
                        clear()
                        addAll(newArr)
                    }
                }
            }

            override fun onNetworkError() {
            }

            override fun showError(code: Int, msg: String?) {
            }

            override fun onFinish() {
                lastRefreshTime = System.currentTimeMillis()
            }
        })
    }
}
