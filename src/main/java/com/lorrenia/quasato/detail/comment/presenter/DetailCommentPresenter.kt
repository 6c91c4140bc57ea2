/*
 * Keeps one tweet's comment list as a single mixed list of CommentTitleModel header rows and
 * CommentModel comment rows, and hands that list to the view after changes. onShow rebuilds the
 * list from the first page, and onHide appends further pages while the server keeps returning a
 * non-blank callback token. logToggle, logTrend and deleteComment send like, resend and delete
 * requests, and their results come back into the same list either directly or through bus events.
 * The bus listeners made in attachView insert added or updated comments near hotHeader and remove
 * deleted ones, keeping the header counts in step. These listeners exist only after a view has
 * been attached, because attachView is the only place that subscribes them.
 */
package com.lorrenia.quasato.detail.comment.presenter

import android.os.Parcelable
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.comment.input.model.InputState
import com.lorrenia.quasato.detail.adapter.CommentAdapter.CommentModel
import com.lorrenia.quasato.detail.adapter.CommentTitleAdapter.CommentTitleModel
import com.lorrenia.quasato.detail.bean.CommentBean
import com.lorrenia.quasato.detail.bean.CommentDetailBean
import com.lorrenia.quasato.detail.event.CommentAddEvent
import com.lorrenia.quasato.detail.event.CommentDeleteEvent
import com.lorrenia.quasato.detail.event.CommentUpdateEvent
import com.lorrenia.quasato.detail.presenter.log.TrendLogPresenter
import com.lorrenia.quasato.detail.presenter.log.TrendLogView
import com.lorrenia.quasato.event.TweetWithActionEvent
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import kotlin.math.max

class DetailCommentPresenter(logParam: LogSource) : TrendLogPresenter(logParam) {

    /**
     * Rows in display order, with headers and comments mixed in one list. Its indexes are used
     * directly for insertion points and for the value passed to showCount.
     */
    private val items = arrayListOf<Any>()
    /**
     * The comment built most recently from an add or update event. Its index feeds showCount, and
     * onHide skips any fetched comment with the same id.
     */
    private var selectedModel: CommentModel? = null
    /**
     * Header placed above the rows built from hotCommentBeanList, which are type 0. removeComments
     * removes it, together with hotHeader, when its count reaches 0.
     */
    private var normalHeader: CommentTitleModel? = null
    /**
     * Header placed above the rows built from commentBeanList, which are type 1. Event inserts go
     * right after it, and add events raise its count.
     */
    private var hotHeader: CommentTitleModel? = null
    /**
     * Paging token from the last response. onHide requests more only while this is non-blank.
     */
    private var callback: String? = null

    /**
     * Read once from intent2's extras on first access. The `!!` throws if the extras bundle is
     * null. Each event's tweet id is compared with this value, so events for other tweets are
     * ignored.
     */
    val tweetId: String? by lazy { intent2.extras!!.getString("tweetId") }
    private val commentOpen by lazy { intent2.extras!!.getBoolean("isCommentOpen") }
    private val containerType by lazy { intent2.extras!!.getString("containerType") }
    /**
     * Null when the extra is missing or is not a TweetTrendLogBean, because of the safe cast.
     */
    private val commentDataSource by lazy { intent2.extras!!.getParcelable<Parcelable>("key_tweet_log_params") as? TweetTrendLogBean }
    val httpClient: QuasatoApiClient by lazy { QuasaToApplication.getApplicationComponent().api() }

    /**
     * Falls back to an empty string when no tweet id was passed.
     */
    override val trendId: String get() = tweetId ?: ""
    override val trendTitle: String get() = containerType ?: ""
    override val trendLogBean get() = commentDataSource

    /**
     * Each call adds a new set of bus subscriptions, which are kept through addDisposable.
     */
    override fun attachView(view: TrendLogView) {
        super.attachView(view)
        subscribeEvents()
    }

    /**
     * Registers five bus listeners. Each one runs through RxCache.passThroughTransformer before
     * subscribing.
     */
    private fun subscribeEvents() {
        addDisposable(RxBus.getInstance().toObservable(CommentUpdateEvent::class.java)
            .compose(RxCache.passThroughTransformer())
            .subscribe {
                val comment = it.comment
                // If tweetId and the comment's tweet id are both null, the check still passes and
                // the model is built from defaults such as id "-1".
                if (tweetId == comment?.tweetId) {
                    // isNeedResend is true only for event type 1. logTrend posts type 0 after a
                    // successful resend, so the replacement row carries no resend mark. Unlike the
                    // add listener, this one does not copy family and does not raise hotHeader's
                    // count.
                    selectedModel = CommentModel(
                        id = comment?.commentId ?: "-1",
                        userId = comment?.user?.userID ?: "0",
                        avatarUrl = comment?.user?.avatar ?: "",
                        userName = comment?.user?.stageName ?: "",
                        contentStr = comment?.commentText,
                        time = comment?.createTime ?: 0,
                        isLike = comment?.isLiked ?: false,
                        hasLikeAnimation = false,
                        likeNum = comment?.likeNum ?: 0,
                        userLevel = comment?.user?.userLevel ?: 0,
                        vipLevel = comment?.user?.vipLevel ?: 0,
                        verifiedType = comment?.user?.verifiedInfo?.verifiedType ?: 0,
                        isVip = comment?.user?.isVip ?: false,
                        isNoble = comment?.user?.isNoble ?: false,
                        isNobleVisitable = comment?.user?.isNobleVisiable ?: false,
                        isNeedResend = it.type == 1,
                        nobleImage = comment?.user?.nobleUserModel?.nobleImage ?: "",
                        baseColor = comment?.user?.userNameColorModel?.baseColor ?: "",
                        lightColor = comment?.user?.userNameColorModel?.lightColor ?: "",
                        replyId = it.replyId,
                        replyUserId = comment?.replyUser?.userID ?: it.replyUserId,
                        replyUserName = comment?.replyUser?.stageName,
                        type = 1,
                        verifiedInfo = comment?.user?.verifiedInfo,
                        portraitPendantInfo = comment?.user?.portraitPendantInfo
                    )
                    // When hotHeader exists, the model goes in right after the header (or at index 0
                    // when the header is not in items) and the header is redrawn. Otherwise the model
                    // goes in at index 0, ahead of any header.
                    selectedModel?.let {
                        if (hotHeader != null) {
                            // Example: with items [normalHeader, h1, hotHeader, c1], the header is
                            // at index 2, so the model goes to index 3 ahead of c1.
                            items.add((hotHeader?.let { header -> items.indexOf(header) } ?: -1) + 1, it)
                            hotHeader?.let { header -> view?.showItem(header) }
                        } else {
                            items.add(0, it)
                        }
                    }
                    view?.showList(items)
                    // The view gets the new row's index minus one, floored at 0. A row at index 3
                    // gives 2, and a row at index 0 gives 0.
                    selectedModel?.let { view?.showCount(max(items.indexOf(it) - 1, 0)) }
                }
            })

        addDisposable(RxBus.getInstance().toObservable(CommentAddEvent::class.java)
            .compose(RxCache.passThroughTransformer())
            .subscribe {
                val comment = it.comment
                if (tweetId == comment?.tweetId) {
                    // Built the same way as in the update listener, except that family is also
                    // copied. The type is still 1, so a later delete counts the row against
                    // hotHeader.
                    selectedModel = CommentModel(
                        id = comment?.commentId ?: "-1",
                        userId = comment?.user?.userID ?: "0",
                        avatarUrl = comment?.user?.avatar ?: "",
                        userName = comment?.user?.stageName ?: "",
                        contentStr = comment?.commentText,
                        time = comment?.createTime ?: 0,
                        isLike = comment?.isLiked ?: false,
                        hasLikeAnimation = false,
                        likeNum = comment?.likeNum ?: 0,
                        userLevel = comment?.user?.userLevel ?: 0,
                        vipLevel = comment?.user?.vipLevel ?: 0,
                        verifiedType = comment?.user?.verifiedInfo?.verifiedType ?: 0,
                        isVip = comment?.user?.isVip ?: false,
                        isNoble = comment?.user?.isNoble ?: false,
                        isNobleVisitable = comment?.user?.isNobleVisiable ?: false,
                        isNeedResend = it.type == 1,
                        nobleImage = comment?.user?.nobleUserModel?.nobleImage ?: "",
                        baseColor = comment?.user?.userNameColorModel?.baseColor ?: "",
                        lightColor = comment?.user?.userNameColorModel?.lightColor ?: "",
                        replyId = it.replyId,
                        replyUserId = comment?.replyUser?.userID ?: it.replyUserId,
                        replyUserName = comment?.replyUser?.stageName,
                        type = 1,
                        verifiedInfo = comment?.user?.verifiedInfo,
                        portraitPendantInfo = comment?.user?.portraitPendantInfo,
                        family = comment?.user?.family
                    )
                    selectedModel?.let {
                        if (hotHeader != null) {
                            // Insert right after the header, or at position 1 when the header is not in the list
                            val headerIndex = if (items.size > 0) hotHeader?.let { items.indexOf(it) } ?: -1 else -1
                            if (headerIndex != -1) {
                                items.add(headerIndex + 1, it)
                            } else {
                                // Index 1, or index 0 when items is empty.
                                items.add(minOf(1, items.size), it)
                            }
                            // Counts the new row into hotHeader's section, for example 4 becomes
                            // 5, before the header is redrawn.
                            hotHeader?.count = hotHeader?.count?.plus(1) ?: 0
                            hotHeader?.let { view?.showItem(it) }
                        } else {
                            // Without hotHeader the row goes first and no header count changes.
                            items.add(0, it)
                        }
                    }
                    view?.showList(items)
                    selectedModel?.let { view?.showCount(max(items.indexOf(it) - 1, 0)) }
                }
            })

        addDisposable(RxBus.getInstance().toObservable(CommentDeleteEvent::class.java)
            .compose(RxCache.passThroughTransformer())
            .subscribe {
                // Collects every row with the deleted id, so all duplicates of that id go. When
                // the rows were already removed locally, the list is empty and removeComments only
                // redraws, and it refreshes the view if items is empty.
                val removeList = items.filter { model -> model is CommentModel && model.id == it.commentId }
                removeComments(removeList)
            })

        addDisposable(RxBus.getInstance().toObservable(InputState::class.java)
            .compose(RxCache.passThroughTransformer())
            .subscribe {
                // Only enabled states act. The state's text is treated as the id of the comment to
                // delete.
                if (!it.enabled) return@subscribe
                val removeList = items.filter { model -> model is CommentModel && model.id == it.text }
                (items.firstOrNull { model -> model is CommentModel && model.id == it.text } as? CommentModel)?.let {
                    // The server delete is sent for the first match only. Every match is removed
                    // locally right away, without waiting for the reply.
                    deleteComment(it.id)
                }
                removeComments(removeList)
            })

        addDisposable(RxBus.getInstance().toObservable(TweetWithActionEvent::class.java)
            .compose(RxCache.passThroughTransformer())
            .subscribe {
                // When another action posts a comment whose repostId is this tweet, with isComment
                // equal to 1, the whole list is reloaded through onShow.
                if (tweetId == it.action?.draftContent?.repostId && it.action?.draftContent?.isComment == 1) {
                    onShow()
                }
            })
    }

    /**
     * Resends a comment that was kept locally. On success the local row is removed without a
     * redraw. The server's copy then comes back as CommentUpdateEvent type 0, and the update
     * listener inserts and shows it if its tweet id matches.
     */
    override fun logTrend(comment: String?, replyId: String, replyUserId: String, modelFromLocal: CommentModel) {
        val subscriber = object : ApiSubscriber<CommentBean>() {
                override fun onData(t: CommentBean?) {
                    t?.let {
                        items.remove(modelFromLocal)
                        RxBus.getInstance().post(
                            CommentUpdateEvent(it, 0)
                        )
                    }
                }

                override fun onFinish() {
                    // Logged under detail_comment and resend whatever the outcome. The
                    // subscriber's mode flag picks whether the result is success or failed.
                    val eventMap = HashMap<String, Any?>()
                    if (mode) {
                        eventMap["result"] = "success"
                    } else {
                        eventMap["result"] = "failed"
                    }
                    EventLogger.instance.log(
                        "detail_comment",
                        "resend",
                        logParam.getSourceName(),
                        eventMap
                    )
                }

                override fun showError(errorCode: Int, errorMessage: String?) {
                    // Shows the server's message when there is one, otherwise the generic network
                    // error string.
                    errorMessage?.let { showToast(it) }
                        ?: showToast(ResourceUtils.getString(R.string.network_error))
                }

                override fun onNetworkError() {
                    showToast(ResourceUtils.getString(R.string.network_error))
                }
            }
        httpClient.sendComment(tweetId, comment, replyId, replyUserId).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Callers must pass only CommentModel rows, because the cast below throws for anything else.
     * Both listeners that call this filter for CommentModel first.
     */
    private fun removeComments(removeList: List<Any>) {
        removeList.forEach {
            items.remove(it)
            (it as CommentModel).also {
                // Update the section header count and drop headers once their section is empty
                when (it.type) {
                    // Type 1 rows belong to hotHeader. For example, a count of 1 drops to 0, the
                    // header is redrawn, and then it is removed from items.
                    1 -> {
                        hotHeader?.apply {
                            count--
                        }
                        hotHeader?.let { view?.showItem(it) }
                        if (hotHeader?.count == 0) {
                            hotHeader?.let {
                                items.remove(it)
                            }
                        }
                    }
                    // Type 0 rows belong to normalHeader. When its count reaches 0, or there is no
                    // normalHeader, both header rows are removed from items.
                    0 -> {
                        normalHeader?.apply {
                            count--
                        }
                        normalHeader?.let { view?.showItem(it) }
                        if ((normalHeader?.count ?: 0) == 0) {
                            normalHeader?.let { items.remove(it) }
                            hotHeader?.let { items.remove(it) }
                        }
                    }
                }
            }
        }
        view?.showList(items)
        // After the last row goes, the view is asked to refresh.
        if (items.isEmpty()) {
            view?.onRefresh()
        }
    }

    /**
     * Rebuilds items from the first page of the tweet's comments. Each call sends a new request,
     * whose disposable is kept with addDisposable.
     */
    override fun onShow() {
        // Set only on the early-return path below, where the list has already been shown.
        var empty: Boolean = false
        val subscriber = object : ApiSubscriber<CommentDetailBean>() {
                override fun onData(t: CommentDetailBean?) {
                    t?.let {
                        // Clears the rows but not the header fields or selectedModel. The header
                        // fields are replaced only when a new header is built below.
                        items.clear()
                        val hotList = it.hotCommentBeanList
                        if (hotList != null) {
                            // Rows without a commentId are dropped, because the model needs a
                            // non-null id.
                            hotList.filter {
                                it.commentId != null
                            }.map {
                                CommentModel(
                                    id = it.commentId!!,
                                    userId = it.user?.userID ?: "",
                                    avatarUrl = it.user?.avatar ?: "",
                                    userName = it.user?.stageName ?: "",
                                    contentStr = it.commentText,
                                    time = it.createTime ?: 0L,
                                    isLike = it.isLiked ?: false,
                                    hasLikeAnimation = false,
                                    likeNum = it.likeNum ?: 0,
                                    userLevel = it.user?.userLevel ?: 0,
                                    vipLevel = it.user?.vipLevel ?: 0,
                                    verifiedType = it.user?.verifiedInfo?.verifiedType ?: 0,
                                    isVip = it.user?.isVip ?: false,
                                    isNoble = it.user?.isNoble ?: false,
                                    isNobleVisitable = it.user?.isNobleVisiable ?: false,
                                    isNeedResend = false,
                                    nobleImage = it.user?.nobleUserModel?.nobleImage ?: "",
                                    baseColor = it.user?.userNameColorModel?.baseColor ?: "",
                                    lightColor = it.user?.userNameColorModel?.lightColor ?: "",
                                    replyId = "-1",
                                    replyUserId = it.replyUser?.userID,
                                    replyUserName = it.replyUser?.stageName,
                                    type = 0,
                                    verifiedInfo = it.user?.verifiedInfo,
                                    portraitPendantInfo = it.user?.portraitPendantInfo,
                                    family = it.user?.family
                                )
                            }.also {
                                // Both counts are the number of hot rows. For example, 3 hot
                                // comments give CommentTitleModel(3, 3, 0). A non-null but empty
                                // hot list still adds a header with count 0.
                                normalHeader = CommentTitleModel(it.size, it.size, 0)
                                normalHeader?.let {
                                    items.add(it)
                                }
                                items.addAll(it)
                            }
                        }

                        // A non-blank callback means more pages exist. It is stored for onHide,
                        // and the view is told to show refreshing.
                        if (!it.callback.isNullOrBlank()) {
                            view?.setRefreshing(true)
                            callback = it.callback
                        } else {
                            view?.setRefreshing(false)
                        }
                        // Early return: view.onRefresh is called, any hot rows already added above
                        // are pushed by showList here, and empty stops the later showList.
                        if (it.commentBeanList.isNullOrEmpty()) {
                            empty = true
                            view?.onRefresh()
                            // Shows the list only if at least one CommentModel row exists, so a
                            // lone header is never pushed on its own.
                            if (items.any { row -> row is CommentModel }) view?.showList(items)
                            // Because let is inline, this returns from onData itself, so neither
                            // the later showList nor the null fallback runs.
                            return
                        }
                        it.commentBeanList?.let { comments ->
                            val list = comments.filter {
                                it.commentId != null
                            }.map {
                                CommentModel(
                                    id = it.commentId!!,
                                    userId = it.user?.userID ?: "",
                                    avatarUrl = it.user?.avatar ?: "",
                                    userName = it.user?.stageName ?: "",
                                    contentStr = it.commentText,
                                    time = it.createTime ?: 0L,
                                    isLike = it.isLiked ?: false,
                                    hasLikeAnimation = false,
                                    likeNum = it.likeNum ?: 0,
                                    userLevel = it.user?.userLevel ?: 0,
                                    vipLevel = it.user?.vipLevel ?: 0,
                                    verifiedType = it.user?.verifiedInfo?.verifiedType ?: 0,
                                    isVip = it.user?.isVip ?: false,
                                    isNoble = it.user?.isNoble ?: false,
                                    isNobleVisitable = it.user?.isNobleVisiable ?: false,
                                    isNeedResend = false,
                                    nobleImage = it.user?.nobleUserModel?.nobleImage ?: "",
                                    baseColor = it.user?.userNameColorModel?.baseColor ?: "",
                                    lightColor = it.user?.userNameColorModel?.lightColor ?: "",
                                    replyId = "-1",
                                    replyUserId = it.replyUser?.userID,
                                    replyUserName = it.replyUser?.stageName,
                                    type = 1,
                                    verifiedInfo = it.user?.verifiedInfo,
                                    portraitPendantInfo = it.user?.portraitPendantInfo,
                                    family = it.user?.family
                                )
                            }
                            val count = list.size
                            // hotHeader is rebuilt only when hotCommentBeanList is non-null.
                            // Otherwise the regular rows are added with no header row above them.
                            it.hotCommentBeanList?.let {
                                // Both counts are the regular row count. For example, 5 rows give
                                // CommentTitleModel(5, 5, 1).
                                hotHeader = CommentTitleModel(count, list.size, 1)
                                hotHeader?.let {
                                    items.add(it)
                                }

                            }
                            items.addAll(list)
                        }
                        if (!empty) {
                            view?.showList(items)
                        }
                    } ?: view?.onRefresh()
                }

                override fun onFinish() {
                    view?.onEmpty()
                }

                // On a server error or a network error items is left untouched. The view is told
                // to refresh or to load more instead.
                override fun showError(errorCode: Int, errorMessage: String?) {
                    view?.onRefresh()
                }

                override fun onNetworkError() {
                    view?.onLoadMore()
                }
            }
        httpClient.fetchTweetCommentData(tweetId).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Loads the next page only while a paging token is held. A response with a blank token is
     * stored anyway, which stops further calls.
     */
    override fun onHide() {
        if (!callback.isNullOrBlank()) {
            val subscriber = object : ApiSubscriber<CommentDetailBean>() {
                    override fun onData(t: CommentDetailBean?) {
                        t?.let {
                            if (!it.callback.isNullOrBlank()) {
                                view?.setRefreshing(true)
                                callback = it.callback
                            } else {
                                view?.setRefreshing(false)
                                callback = it.callback
                            }
                            // With no comment list, the new token is kept but nothing is appended
                            // or redrawn.
                            val comments = it.commentBeanList ?: return
                            // Skip the comment that is already shown as the selected one
                            val list = comments.filter {
                                // When selectedModel is null, the id is compared with an empty
                                // string.
                                it.commentId != null && it.commentId != (selectedModel?.id ?: "")
                            }
                                .map {
                                    CommentModel(
                                        id = it.commentId!!,
                                        userId = it.user?.userID ?: "",
                                        avatarUrl = it.user?.avatar ?: "",
                                        userName = it.user?.stageName ?: "",
                                        contentStr = it.commentText,
                                        time = it.createTime ?: 0L,
                                        isLike = it.isLiked ?: false,
                                        hasLikeAnimation = false,
                                        likeNum = it.likeNum ?: 0,
                                        userLevel = it.user?.userLevel ?: 0,
                                        vipLevel = it.user?.vipLevel ?: 0,
                                        verifiedType = it.user?.verifiedInfo?.verifiedType ?: 0,
                                        isVip = it.user?.isVip ?: false,
                                        isNoble = it.user?.isNoble ?: false,
                                        isNobleVisitable = it.user?.isNobleVisiable ?: false,
                                        isNeedResend = false,
                                        nobleImage = it.user?.nobleUserModel?.nobleImage ?: "",
                                        baseColor = it.user?.userNameColorModel?.baseColor ?: "",
                                        lightColor = it.user?.userNameColorModel?.lightColor ?: "",
                                        replyId = "-1",
                                        replyUserId = it.replyUser?.userID,
                                        replyUserName = it.replyUser?.stageName,
                                        type = 1,
                                        verifiedInfo = it.user?.verifiedInfo,
                                        portraitPendantInfo = it.user?.portraitPendantInfo,
                                        family = it.user?.family
                                    )
                                }
                            // Appended at the end without changing hotHeader's count, so the
                            // header keeps the count set by onShow or by event updates.
                            items.addAll(list)
                            view?.showList(items)
                        }
                    }

                    // Failures are ignored. callback stays unchanged, so the next onHide asks for
                    // the same page again.
                    override fun showError(errorCode: Int, errorMessage: String?) {}

                    override fun onFinish() {}

                    override fun onNetworkError() {}
                }
            httpClient.fetchTweetCommentMore(callback).subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }
    }

    /**
     * Asks the server to delete a comment. Success posts CommentDeleteEvent, which the delete
     * listener in subscribeEvents matches by id against items.
     */
    private fun deleteComment(commentId: String?) {
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(t: EmptyResponse?) {
                    // A null tweet id or comment id becomes an empty string in the event.
                    RxBus.getInstance().post(CommentDeleteEvent(tweetId ?: "", commentId ?: ""))
                    showToast(ResourceUtils.getString(R.string.comment_delete_success_default))
                }

                // Logged under the page name from logParam, unlike the like and resend logs, which
                // use detail_comment.
                override fun onFinish() {
                    val eventMap = HashMap<String, Any?>()
                    if (mode) {
                        eventMap["result"] = "success"
                    } else {
                        eventMap["result"] = "failed"
                    }
                    EventLogger.instance.log(
                        logParam.getPageName(),
                        "delete",
                        logParam.getSourceName(),
                        eventMap
                    )
                }

                override fun showError(errorCode: Int, errorMessage: String?) {
                    showToast(R.string.failed_to_delete_recording)
                }

                override fun onNetworkError() {
                    showToast(R.string.no_network_toast)
                }
            }
        httpClient.deleteTweetComment(tweetId, commentId).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Sends a like or unlike. The stored count and flag change only after the server accepts the
     * request.
     */
    override fun logToggle(commentId: String, status: Boolean) {
        val eventMap = HashMap<String, Any?>()
        eventMap["sm_id"] = tweetId
        // The map is shared with onFinish, which adds the result before logging. A null
        // containerType is logged as "sm".
        eventMap["container_type"] = containerType ?: "sm"
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(t: EmptyResponse?) {
                    items.filterIsInstance<CommentModel>()
                        .filter { it.id == commentId }
                        .forEach { model ->
                            when (status) {
                                // Example: likeNum 7 becomes 8 on a like and 6 on an unlike. Every
                                // row with this id is updated and redrawn.
                                true -> model.likeNum += 1
                                false -> model.likeNum -= 1
                            }
                            model.isLike = status
                            view?.showItem(model)
                        }
                }

                override fun onFinish() {
                    if (mode) {
                        eventMap["result"] = "success"
                    } else {
                        eventMap["result"] = "failed"
                    }

                    val action: String = if (status) {
                        "like_comment"
                    } else {
                        "unlike_comment"
                    }
                    EventLogger.instance.log(
                        "detail_comment",
                        action,
                        logParam.getSourceName(),
                        eventMap
                    )
                }

                // On failure, matching rows are redrawn with their stored like state and count,
                // which were not changed.
                override fun showError(errorCode: Int, errorMessage: String?) {
                    items.filterIsInstance<CommentModel>()
                        .filter { it.id == commentId }
                        .forEach { model ->
                            view?.showItem(model)
                        }
                }

                override fun onNetworkError() {
                    items.filterIsInstance<CommentModel>()
                        .filter { it.id == commentId }
                        .forEach { model ->
                            view?.showItem(model)
                        }
                }
            }
        // The request's disposable is kept with addDisposable, like every other request in this
        // presenter.
        httpClient
            .setCommentLikeStatus(tweetId, commentId, status)
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }
}
