/*
 * Drives a paged party feed for one of two feed types and reports results and states through the
 * injected contract object. refresh uses the loading flag to prevent overlapping requests, picks
 * firstPage on refresh or pageNumber otherwise, and calls fetchDate. For the first page, fetchDate
 * composes the RxCache cache-then-network transformer. buildFeed flattens each response into
 * sorted, position-stamped beans, and the subscriber replaces or extends feedItems and advances
 * pageNumber. onFinish reports the has-more flag and clears loading. joinQuickSolo is a separate
 * request that resolves a room id for a quick solo deep link.
 */
package com.lorrenia.ktvlib.presenter

import android.text.TextUtils
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.contract.RoomControlContract
import com.lorrenia.quasato.ktv.bean.feed.BasePartyFeedBean
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedRoomBean
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import com.lorrenia.quasato.online.bean.PartyFeedRoomEntity
import com.lorrenia.quasato.online.bean.PartyQuickSoloEntity
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.Collections

open class PartyFeedPresenter(private val view: RoomControlContract.Presenter, private val feedType: Int) : RoomControlContract.View2 {

    /**
     * loadMore asks for another page only when more than this many items are held; with 6 or fewer
     * it reports has-more as false instead.
     */
    private val preloadThreshold: Int = 6

    private var firstPage = 0

    /**
     * Read by isFirstPage, assignPositions and assignPageNumbers while the response for this page
     * is being built.
     */
    private var requestPage = firstPage // 请求的页数

    /**
     * Next page for load-more. It becomes firstPage + 1 after a non-empty refresh and grows by one
     * per non-empty load-more, so a refresh followed by two load-mores requests pages 0, 1 and 2.
     */
    private var pageNumber: Int

    private val disposables = CompositeDisposable()

    private var loading = false

    /**
     * Every bean shown so far across pages. Its size drives loadMore and the position offset in
     * assignPositions.
     */
    private val feedItems = ArrayList<Any>()

    /**
     * Resolved on first use from KtvHttpClient.instance through DefaultHttpClientProvider.
     */
    private val httpClient: KtvHttpClient by lazy(DefaultHttpClientProvider)

    init {
        pageNumber = firstPage
    }




    override fun start() {
        refresh(true, true)
    }

    private fun refresh(isRefresh: Boolean, firstLoad: Boolean) {
        refresh(isRefresh, firstLoad, true)
    }

    private fun refresh(isRefresh: Boolean, firstLoad: Boolean, triggerLoading: Boolean) {
        // Only one request runs at a time. The flag is cleared in onFinish or stop, so a refresh or
        // load-more issued mid-request is dropped, not queued.
        if (loading) {
            return
        }
        loading = true
        if (isRefresh) {
            // view.loadData is called on a refresh only while no feed items are held.
            if (!hasFeedItems()) {
                view.loadData()
            }
        }
        view.applySwitches(isRefresh, triggerLoading)
        requestPage = if (isRefresh) firstPage else pageNumber
        fetchDate(isRefresh)
    }

    private fun fetchDate(isRefresh: Boolean) {
        val obseable: Observable<PartyFeedRoomEntity> = when (feedType) {
            // feedType 0 and 1 pick the two endpoints; any other value throws here before a
            // request is made.
            0 -> httpClient.api.getPartyFeedSoloEntity(requestPage)
            1 -> httpClient.api.getPartyFeedMultiEntity(requestPage)
            else -> throw IllegalArgumentException("参数不对")
        }

        // Only first-page requests go through the cache transformer. The key is the feed key plus
        // the page, so feedType 0 uses party_feed_solo0.
        val apiObservable = if (isFirstPage()) obseable.compose(RxCache.cacheThenNetworkTransformer(getCacheKey() + requestPage, PartyFeedRoomEntity::class.java)) else obseable

        val apiSubscriber = object : ApiSubscriber<List<BasePartyFeedBean>>() {
            override fun onNetworkError() {
                ToastUtils.showToast(ResourceUtils.getString(R.string.network_error))
                // The full-page error state appears only when nothing is shown; otherwise the
                // toast alone reports the failure.
                if (!hasFeedItems()) {
                    view.saveSetting(ResourceUtils.getString(R.string.party_feed_network_error), ResourceUtils.getString(R.string.party_feed_reload))
                }
            }

            override fun onData(data: List<BasePartyFeedBean>) {
                onFeedLoaded(data)
            }

            override fun showError(code: Int, msg: String?) {
                ToastUtils.showToast(ResourceUtils.getString(R.string.tip_unknown_error))
                if (!hasFeedItems()) {
                    view.updateTitle(ResourceUtils.getString(R.string.party_feed_api_error), ResourceUtils.getString(R.string.party_feed_reload))
                }
            }

            // Last result of onFeedLoaded; onFinish reports it to the view as the has-more flag.
            private var hasData = true

            fun onFeedLoaded(beans: List<BasePartyFeedBean>) {
                // A refresh response replaces the whole list, even when the new page is empty.
                if (isRefresh) {
                    feedItems.clear()
                }
                if (beans.isNotEmpty()) {
                    if (isRefresh) {
                        setPageNumber(firstPage + 1)
                    } else {
                        setPageNumber(getPageNumber() + 1)
                    }
                    hasData = true
                    feedItems.addAll(beans)
                    view.showMembers(beans, isRefresh)
                } else {
                    hasData = false
                    // An empty page with nothing held goes to view.refresh; with items already
                    // shown it only toasts that there is no more data.
                    if (!hasFeedItems()) {
                        view.refresh()
                    } else {
                        ToastUtils.showToast(ResourceUtils.getString(R.string.no_more_data))
                    }
                }
            }

            override fun onFinish() {
                view.toggleFlags(hasData, isRefresh)
                loading = false
            }
        }

        apiObservable.map { entity -> buildFeed(entity) }.compose(RxCache.passThroughTransformer()).subscribeWith(apiSubscriber)

        // Registered so that stop cancels an in-flight feed request.
        disposables.add(apiSubscriber.disposable)

    }

    private fun isFirstPage(): Boolean {
        return requestPage == firstPage
    }

    fun hasFeedItems(): Boolean {
        return feedItems.isNotEmpty()
    }

    fun isLoading(): Boolean {
        return loading
    }

    fun loadMore() {
        // For example, with 6 items held no request is made; with 7 items held the next page is
        // fetched.
        if (feedItems.size > preloadThreshold) {
            refresh(false, false)
        } else {
            view.toggleFlags(false, false)
        }
    }

    fun reload(firstLoad: Boolean) {
        reload(firstLoad, true)
    }

    fun reload(firstLoad: Boolean, triggerLoading: Boolean) {
        refresh(true, firstLoad, triggerLoading)
    }

    /**
     * Shows loading and asks the server for a quick solo room. A positive room id is passed with
     * the deep link to view.showNotice, and loading is hidden in onFinish.
     */
    fun joinQuickSolo(deepLink: String) {
        view.showLoading()
        httpClient.api.quickSoloEnity.compose(RxCache.passThroughTransformer()).subscribe(object : ApiSubscriber<PartyQuickSoloEntity>() {
            override fun onData(data: PartyQuickSoloEntity) {
                joinQuickSoloRoom(data)
            }

            override fun showError(errorCode: Int, message: String?) {
                ToastUtils.showToastResId(R.string.network_error)
            }

            fun joinQuickSoloRoom(entity: PartyQuickSoloEntity?) {
                // A null entity, data or roomId all become 0 and take the no-match toast branch.
                val roomId = entity?.data?.roomId ?: 0L
                if (roomId <= 0) {
                    ToastUtils.showToastResId(R.string.ktv_not_matching_quick_solo_room_tip)
                } else {
                    view.showNotice(roomId, deepLink)
                }
            }

            override fun onFinish() {
                view.hideLoading()
            }

            override fun onNetworkError() {
                ToastUtils.showToastResId(R.string.common_no_network)
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                // Added to the shared container so stop also cancels this request.
                d.let {
                    disposables.add(it)
                }
            }
        })
    }

    /**
     * Menu and banner are kept only when their inner lists are non-null. Deep links of type 1 to 4
     * become their entrance beans, and other types are kept only with a non-empty image URL. Rooms
     * are stamped with page data. A null entity yields an empty list.
     */
    protected open fun buildFeed(entity: PartyFeedRoomEntity?): List<BasePartyFeedBean> {
        val beans = ArrayList<BasePartyFeedBean>()
        if (entity != null) {
            val menuEntity = entity.menu
            if (menuEntity != null && menuEntity.menuList != null) {
                beans.add(menuEntity)
            }
            val bannerEntity = entity.banner
            if (bannerEntity != null && bannerEntity.bannerList != null) {
                beans.add(bannerEntity)
            }
            entity.deepLinkList?.forEach {
                when (it.type) {
                    1 -> beans.add(it.toLiveEntrance())
                    2 -> beans.add(it.toRankingEntrance())
                    3 -> beans.add(it.toMultiVoiceEntrance())
                    4 -> beans.add(it.toVoiceChallengeEntrance())
                    else -> {
                        if (!TextUtils.isEmpty(it.imgUrl)) {
                            beans.add(it)
                        }
                    }
                }
            }
            val roomBeanList = entity.roomList
            if (!roomBeanList.isNullOrEmpty()) {
                //房间分页处理
                assignPageNumbers(roomBeanList)
                beans.addAll(roomBeanList)
            }
        }
        if (beans.isNotEmpty()) {
            // Collections.sort is stable, so beans with equal feedPos keep the insertion order:
            // menu, banner, deep links, then rooms.
            Collections.sort(beans, FeedPosComparator)
        }

        assignPositions(beans)
        return beans
    }

    /**
     * 设置每个条目在整个列表中的位置
     */
    private fun assignPositions(beans: ArrayList<BasePartyFeedBean>) {
        val totalSize = beans.size
        // buildFeed runs in map before onFeedLoaded appends, so feedItems.size is still the count
        // before this page. With 20 items held, a 5-bean page gets positions 20 to 24.
        val startPos = if (requestPage == firstPage) 0 else feedItems.size
        for (i in 0 until totalSize) {
            beans[i].posInList = startPos + i
        }
    }

    protected fun getDisposables(): CompositeDisposable {
        return disposables
    }

    protected fun setPageNumber(page: Int) {
        pageNumber = page
    }

    protected fun getPageNumber(): Int {
        return pageNumber
    }

    /**
     * Returns the live list, so changes made through it affect loadMore and later position
     * offsets.
     */
    protected fun getFeedItems(): MutableList<Any> {
        return feedItems
    }

    override fun stop() {
        // Resetting loading keeps a cancelled request from blocking the next refresh.
        disposables.clear()
        loading = false
    }

    /**
     * 房间分页
     */
    protected fun assignPageNumbers(roomList: List<PartyFeedRoomBean>) {
        // The third room of page 2, for example, gets pageNumber 2 and indexInPage 2.
        roomList.forEachIndexed { index, partyFeedRoomBean ->
            partyFeedRoomBean.pageNumber = requestPage
            partyFeedRoomBean.indexInPage = index
        }
    }

    private object FeedPosComparator : Comparator<BasePartyFeedBean> {
        override fun compare(o1: BasePartyFeedBean, o2: BasePartyFeedBean): Int = o1.feedPos - o2.feedPos

    }

    /**
     * Throws for feed types other than 0 and 1, the same set fetchDate accepts.
     */
    private fun getCacheKey() = when (feedType) {
        0 -> "party_feed_solo"
        1 -> "party_feed_multi_voice"
        else -> throw IllegalArgumentException("不支持的type 类型 $feedType")
    }


    private object DefaultHttpClientProvider : Function0<KtvHttpClient> {
        override fun invoke(): KtvHttpClient = KtvHttpClient.instance
    }
}
