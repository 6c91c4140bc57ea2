/*
 * Drives a paged message list: it loads a first page from cache and network, turns each response
 * into display models, appends later pages by cursor, and merges native ads into the rows.
 * setEditable starts a first load or refresh, whose results pass through pairMapper into the
 * observer built by createRequestObserver. loadMessages fetches the next page through
 * responseMapper. Both paths share mModels, the top-list and recommended-user lists, nextCursor
 * and loadFinished, and both end in rebuildList, which assembles the shown rows in a fixed order.
 * Subclasses supply the cache key and the first-page request, and can set paging state through the
 * protected setters.
 */
package com.lorrenia.quasato.message.feed

import android.text.TextUtils
import com.lorrenia.common.component.CommonHeaderComponent.LoadMoreItem
import com.lorrenia.common.component.CommonFooterComponent.NoMoreDataItem
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.CacheStore
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.magicad.bean.MagicAd
import com.lorrenia.quasato.message.MessageModelFactory
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.bean.MessageResponseBean
import com.lorrenia.quasato.message.component.FindRecommendTitleComponent
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.tracker.MessageTracker
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.system.SystemCommonModel
import com.lorrenia.quasato.nativead.NativeAdInserter
import com.lorrenia.quasato.nativead.bean.NativeAdBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter.FriendItem
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.user.model.UserModel
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Action
import kotlin.Pair

/**
 * A subclass must supply cacheKey and onLoadData. The optional ad inserter is set to null on
 * detach, so every use of it goes through a null-checked call.
 */
abstract class MessageListPresenter
@JvmOverloads
constructor(private var nativeAdManager: NativeAdInserter?=null) : InboxListContract.InboxListPresenter() {
    // False while a load or page fetch runs; loadMessages returns early until an observer's
    // onFinish sets it back to true.
    private var loadFinished = false
    private var hasRefreshed = false
    // Paging cursor passed to fetchMessageMore. A null or empty value means there is no further
    // page, which also removes the load-more row in rebuildList.
    private var nextCursor: String? = null
    // True until the first request observer finishes. It selects the cache-then-network path in
    // setEditable and lets fillUserList clear recommendations when a response has no users.
    protected var firstLoad = true

    // Main message rows, including any ads the inserter adds. A non-empty refresh replaces them,
    // and each next page is appended.
    protected val mModels: ArrayList<Any> by lazy { ArrayList<Any>() }
    private val mPymkTitleModel: FindRecommendTitleComponent.Model by lazy {
        FindRecommendTitleComponent.Model(ResourceUtils.getString(R.string.message_friend_recommend_title),
                ResourceUtils.getString(R.string.search_singer_see_more),
                "findfriend/?")
    }
    // Recommended users shown below the messages under mPymkTitleModel; onFollow updates their
    // follow state in place.
    protected val mPymkUserModels: MutableList<FriendItem> by lazy { ArrayList<FriendItem>() }
    // Rows shown above the messages, rebuilt by fillTopList from every first-page response.
    protected val mTopListModels: MutableList<BaseModel> by lazy { ArrayList<BaseModel>() }
    private val mMessageFactory: MessageModelFactory by lazy { MessageModelFactory() }
    protected val mHttpClient: HttpClient by lazy {QuasaToApplication.getApplicationComponent().api}

    // Key under which the last non-empty first-page response is saved and read back.
    protected abstract val cacheKey: String

    // A subclass returns false to suppress the no-more-data footer.
    open fun hasMore(): Boolean = true

    // First-page request; hasCache tells the subclass whether a non-empty cached response exists.
    protected abstract fun onLoadData(hasCache: Boolean): Observable<MessageResponseBean>

    // Starts a first load or a refresh. isManual is true for the first load or a user refresh, and
    // only then does the observer remove old MagicAd rows when a response carries an ad but no
    // rows.
    override fun setEditable(isRefresh: Boolean) {
        loadFinished = false
        view?.setRefreshing(hasContent())
        val d = createRequestObserver(firstLoad || isRefresh)
        // On the first load the cached page is shown at once and the network page follows, both
        // through the same observer d.
        if (firstLoad) {
            loadWithCache(false, isRefresh)
                    .map(pairMapper)
                    .compose(RxCache.passThroughTransformer<Pair<List<BaseModel>, MagicAd?>>())
                    .subscribe(d)
            addDisposable(d.disposable)
        } else {
            // hasCache is written by onNext and read in the completion Action, which runs after
            // the cache read has emitted.
            var hasCache = false
            loadCache(cacheKey)
                    .compose(RxCache.passThroughTransformer<Boolean>())
                    .subscribe(Consumer<Boolean> { hasCache = it }, Consumer<Throwable> { },
                            Action {
                                // With no usable cache the request goes to the network only. With
                                // a cache and rows already on screen it also goes to the network
                                // only. With a cache but an empty screen the cached page is
                                // emitted first, then the network page.
                                val source: Observable<Pair<MessageResponseBean, MagicAd?>> = if (!hasCache) {
                                    loadAndCache(false, isRefresh)
                                } else {
                                    if (hasContent()) loadAndCache(true, isRefresh) else loadWithCache(true, isRefresh)
                                }
                                source.map(pairMapper)
                                        .compose(RxCache.passThroughTransformer<Pair<List<BaseModel>, MagicAd?>>())
                                        .subscribe(d)
                                addDisposable(d.disposable)
                            })
        }
        // The ad refresh runs next to the message load. Its callback inserts ads only when rows
        // already exist and then rebuilds the list. The second lambda reports the login state to
        // the inserter.
        nativeAdManager?.run {
            refresh({
                if (mModels.size > 0 && insertAds(mModels, it)) {
                    markAdSpaceLines()
                    view?.setLoadMoreEnabled(true)
                    rebuildList()
                    view?.setLoadMoreEnabled(false)
                }
            }, {
                UserManager.isLoggedIn()
            })
        }
    }

    // Applies only to the system list. A SystemCommonModel directly above a NativeAdBean gets a
    // space line, so [A, Ad] marks A. An ad at index 0 has no row above it and is skipped.
    private fun markAdSpaceLines() {
        if (this is SystemMessagePresenter) {
            mModels.forEachIndexed { index, cell ->
                if (cell is NativeAdBean && index > 0) {
                    val previousCell = mModels[index - 1]
                    if (previousCell is SystemCommonModel) {
                        previousCell.isShowSpaceLine = true
                    }
                }
            }
        }
    }

    // Turns a first-page response into models and keeps the ad half of the pair unchanged. It
    // first updates the cursor, the top list and the recommended users from the response.
    private val pairMapper = Function<Pair<MessageResponseBean, MagicAd?>, Pair<List<BaseModel>, MagicAd?>> {
        it.apply {
            // The cursor is taken only from a response that carries messages or visitors, so an
            // empty response keeps the previous cursor.
            if (!first.messageList.isNullOrEmpty() || !first.visitorList.isNullOrEmpty()) {
                nextCursor = first.callback
            }
            fillTopList(first)
            fillUserList(first)
        }
        ArrayList<BaseModel>().apply {
            var messageList = it.first.messageList
            // System lists are reordered unread-first before the models are built. Visitor rows
            // from buildVisitorModels go before the message rows.
            if (this@MessageListPresenter is SystemMessagePresenter) {
                messageList = markSpaceLines(messageList)
            }
            if (this@MessageListPresenter is VisitorMessagePresenter) {
                addAll((this@MessageListPresenter as VisitorMessagePresenter).buildVisitorModels(it.first))
            }
            if (messageList != null)
                // buildModel can return null for an item, and those items are dropped.
                addAll(messageList.map { mMessageFactory.buildModel(it) }.filterNotNull())
        } to it.second
    }

    // Fetches the next page. It does nothing while a request is running or when there is no
    // cursor.
    override fun loadMessages() {
        if (!loadFinished || !hasNextCursor())
            return
        loadFinished = false
        object : ApiSubscriber<List<BaseModel>>() {
            override fun onData(list: List<BaseModel>?) {
                // An empty page leaves mModels unchanged; onFinish still rebuilds the list, so the
                // footer follows whatever cursor responseMapper stored.
                if (list != null && list.isNotEmpty()) {
                    view?.onLoadMoreComplete()
                    mModels.addAll(list)
                    if (nativeAdManager?.insertAds(mModels, false) == true) {
                        markAdSpaceLines()
                    }
                }
            }

            override fun onFinish() {
                loadFinished = true
                rebuildList()
                view?.onRefreshComplete()
            }

            /**
             * Paging errors show nothing to the user.
             */
            override fun onNetworkError() {}

            override fun showError(code: Int, message: String?) {}
        }.let {
            nativeAdManager?.run {
                refresh({
                    if (mModels.size > 0 && insertAds(mModels, it)) {
                        markAdSpaceLines()
                        view?.onLoadMoreComplete()
                        rebuildList()
                    }
                }, { UserManager.isLoggedIn() })
            }
            // The request uses the cursor as it stands now; responseMapper then replaces it with
            // the new page's callback.
            mHttpClient.fetchMessageMore(nextCursor)
                    .map(responseMapper)
                    .compose(RxCache.passThroughTransformer<List<BaseModel>>())
                    .subscribe(it)
            addDisposable(it.disposable)
        }
    }

    private val responseMapper = Function<MessageResponseBean, List<BaseModel>> {
        // Unlike pairMapper, the cursor is always replaced here, so a page whose callback is null
        // or empty ends paging.
        nextCursor = it.callback
        ArrayList<BaseModel>().apply {
            var messageList = it.messageList
            if (this@MessageListPresenter is SystemMessagePresenter) {
                messageList = markSpaceLines(messageList)
            }
            if (messageList != null) {
                addAll(messageList.map { mMessageFactory.buildModel(it) }.filterNotNull())
            }
            val visitorList = it.visitorList
            // Visitor entries are added as they arrive, without passing through the model factory.
            if (visitorList != null) addAll(visitorList)
        }
    }

    // concat subscribes to the network source only after the cache read completes, so the observer
    // gets the cached page first. Both emissions are paired with a null ad.
    private fun loadWithCache(hasCache: Boolean, isUserPullRefresh: Boolean): Observable<Pair<MessageResponseBean, MagicAd?>> {
        return Observable.concat(RxCache.readCacheSafe<MessageResponseBean>(cacheKey, MessageResponseBean::class.java)
                .map { it to null }, loadAndCache(hasCache, isUserPullRefresh))
    }

    // Non-empty responses are written to the cache without waiting, and the save's result and
    // errors are ignored.
    private fun loadAndCache(hasCache: Boolean, isUserPullRefresh: Boolean): Observable<Pair<MessageResponseBean, MagicAd?>> {
        return onLoadData(hasCache)
                .doOnNext {
                    if (!it.isEmpty()) {
                        CacheStore.getInstance().saveAsync(cacheKey, it).subscribe({}, {})
                    }
                }
                .map { it to null }
    }

    // The observer is shared by every path in setEditable. With cache-then-network it receives
    // onData twice, and the second call replaces the rows from the first.
    private fun createRequestObserver(isManual: Boolean): ApiSubscriber<Pair<List<BaseModel>, MagicAd?>> {
        return object : ApiSubscriber<Pair<List<BaseModel>, MagicAd?>>() {
            override fun onData(list: Pair<List<BaseModel>, MagicAd?>) {
                onLoaded(list)
            }

            override fun onFinish() {
                if (firstLoad) {
                    firstLoad = false
                }
                // Reopens paging for loadMessages once the first-page load ends.
                loadFinished = true
                view?.hideLoading()
                view?.onRefreshComplete()
            }

            override fun showError(code: Int, message: String) {
                view?.showLoadError(hasContent(), message)
                rebuildList()
            }

            override fun onNetworkError() {
                view?.showResult(hasContent(), "")
                rebuildList()
            }

            /**
             * A non-empty list replaces all rows, and ads are inserted with true as the flag. An
             * empty list keeps the rows already shown.
             */
            private fun onLoaded(pair: Pair<List<BaseModel>?, MagicAd?>) {
                val list = pair.first
                val ad = pair.second
                if (list != null && !list.isEmpty()) {
                    mModels.clear()
                    mModels.addAll(list)
                    hasRefreshed = false
                    if (nativeAdManager?.insertAds(mModels, true) == true) {
                        view?.setLoadMoreEnabled(true)
                        markAdSpaceLines()
                    }
                } else if (ad != null) {
                    if (isManual) {
                        mModels.removeAll(mModels.filter { it is MagicAd })
                        hasRefreshed = false
                    }
                }

                if (mModels.isNotEmpty())
                    onAdLoaded(ad)
                // The retry view appears only when the messages, top items and recommended users
                // are all empty.
                if (hasContent()) {
                    view?.showContent()
                } else {
                    view?.showRetry()
                }
                rebuildList()
            }
        }
    }

    private fun onAdLoaded(ad: MagicAd?) {}

    private fun loadCache(key: String): Observable<Boolean> {
        return RxCache.readCacheSafe<MessageResponseBean>(key, MessageResponseBean::class.java)
                .map { t -> !t.isEmpty() }
    }

    /**
     * 重新构建列表
     */
    protected fun rebuildList() {
        // Row order is top items, then messages with ads, then the recommendation title and users,
        // then one footer. The footer is load-more when a cursor exists, otherwise no-more-data
        // when there is content and hasMore allows it.
        var list = ArrayList<Any>()
        if (mPymkUserModels != null && mTopListModels != null) {
            if (mTopListModels.isNotEmpty()) {
                list.addAll(mTopListModels)
            }
            list.addAll(mModels)

            if (mPymkUserModels.isNotEmpty()) {
                list.add(mPymkTitleModel)
                list.addAll(mPymkUserModels)
            }

            if (hasNextCursor()) {
                list.add(createLoadMoreItem())
            } else if (hasContent() && hasMore()) {
                list.add(createNoMoreItem())
            }
            view?.showList(list.filterNotNull())
        }
    }

    /**
     * 创建加载更多条目
     */
    private fun createLoadMoreItem(): LoadMoreItem {
        return LoadMoreItem(ResourceUtils.getString(R.string.load_more))
    }

    /**
     * 创建没有更多条目
     */
    private fun createNoMoreItem(): NoMoreDataItem {
        return NoMoreDataItem(ResourceUtils.getString(R.string.no_more_data))
    }

    /**
     * 是否还有下一页
     */
    private fun hasNextCursor(): Boolean {
        // Both a null and an empty cursor count as having no next page.
        return !TextUtils.isEmpty(nextCursor)
    }

    /**
     * 列表是否有内容
     */
    private fun hasContent(): Boolean {
        // Top items and recommended users count as content even when there are no message rows.
        return mModels.isNotEmpty()
                || mPymkUserModels.isNotEmpty()
                || mTopListModels.isNotEmpty()
    }

    // Only forwards the id to the view; no request is made here.
    override fun onUnfollow(userId: String?) {
        view?.showMessage(userId)
    }

    override fun onFollow(userId: String?) {
        // Null or empty ids are ignored, which also makes the later userId!! non-null.
        if (userId.isNullOrEmpty()) {
            return
        }
        val subscriber = object : ApiSubscriber<FollowResponseBean>() {
            override fun onData(t: FollowResponseBean?) {
                // Every recommended item with this id is marked as followed and redrawn one at a
                // time.
                mPymkUserModels.filter { it.userId == userId }
                        .forEach {
                            it.isFollowing = true
                            view?.showItem(it)
                        }
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                // Falls back to the generic follow-failure text when the server sends no message.
                showToast(errorMessage ?: ResourceUtils.getString(R.string.follow_fail))
            }

            override fun onNetworkError() {
                showToastResId(R.string.network_error)
            }

            override fun onFinish() {}
        }
        UserManager.follow(messageTrackerType, userId!!).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    private val messageTrackerType: String
        get() {
            val type = MessageTracker.currentPage
            return when (type) {
                "notification_you" -> "message_you"
                "notification_following" -> "message_following"
                else -> ""
            }
        }

    /**
     * 未读消息排在已读消息前面,每组最后一条显示分隔线.
     */
    private fun markSpaceLines(messages: MutableList<MessageItemBean>?): MutableList<MessageItemBean>? {
        // The split keeps the original order within each group. For example, [R1, U1, R2, U2]
        // becomes [U1, U2, R1, R2], with space lines on U2 and R2 only. The input list is cleared
        // and refilled, so callers see it changed in place; a null input gives a null result.
        var unreadList = ArrayList<MessageItemBean>()
        var readList = ArrayList<MessageItemBean>()
        messages?.forEach {
            if (!it.isRead) {
                unreadList.add(it)
            } else {
                readList.add(it)
            }
        }
        messages?.clear()
        if (unreadList.isNotEmpty()) {
            val unreadSize = unreadList.size - 1
            for (i in 0..unreadSize) {
                // True only for the last index of the group.
                unreadList[i].isShowSpaceLine = !(i < unreadSize)
            }
            messages?.addAll(unreadList)
        }
        if (readList.isNotEmpty()) {
            val readSize = readList.size - 1
            for (i in 0..readSize) {
                readList[i].isShowSpaceLine = !(i < readSize)
            }
            messages?.addAll(readList)
        }
        return messages
    }

    // Top items are rebuilt from each response. A null response leaves them as they were, and
    // items the factory cannot build are skipped.
    private fun fillTopList(response: MessageResponseBean?) {
        if (response == null) return
        mTopListModels.clear()
        if (!response.topList.isNullOrEmpty()) {
            response.topList!!.forEach {
                mMessageFactory.buildModel(it)?.let {
                    mTopListModels.add(it)
                }
            }
        }
    }

    // New users replace the old ones. An empty user list clears them only on the first load, so
    // later responses without users keep the current recommendations.
    private fun fillUserList(response: MessageResponseBean?) {
        if (response == null) return
        if (!response.userList.isNullOrEmpty()) {
            mPymkUserModels.clear()
            addUsers(response.userList)
        } else if (firstLoad) {
            mPymkUserModels.clear()
        }
    }

    // Appends to mPymkUserModels; callers clear it first when they mean to replace it.
    private fun addUsers(userModels: List<UserModel>?) {
        userModels?.mapTo(mPymkUserModels) {
            FriendItem().apply {
                userId = it.userID
                userName = it.stageName
                reason = it.recommendReason
                avatarUrl = it.avatar
                isFollowing = it.isFollowed
                verifiedInfo = it.verifiedInfo
                nameLevel = it.vipLevel
                userLevel = it.userLevel
            }
        }
    }

    // Releases the ads and drops the inserter, so later loads and callbacks skip every ad step.
    override fun detachView(isRetainInstance: Boolean) {
        super.detachView(isRetainInstance)
        nativeAdManager?.releaseAll()
        nativeAdManager = null
    }

    //region Helper
    protected fun setLoadFinished(finished: Boolean) {
        // Lets a subclass reopen or block loadMessages directly.
        this.loadFinished = finished
    }

    protected fun setHasRefreshed(refresh: Boolean) {
        this.hasRefreshed = refresh
    }

    protected fun setNextCursor(cursor: String?) {
        // Setting null or an empty string stops paging and removes the load-more row on the next
        // rebuild.
        this.nextCursor = cursor
    }
    //endregion Helper
}
