/*
 * Loads a user's trend feed page by page and shows it in a SendPostView. Each feed entry becomes a
 * SendPostAdapter.SendPostModel. refresh() and loadMore() both go through requestTrends, which is
 * guarded by the isLoading flag and picks either the first-page request or the cursor request.
 * Success goes to handleTrendResponse and failure to onLoadFailed; both clear the flag and drop
 * the loading footer. The items list and nextCursor persist across calls: a refresh replaces items
 * only when feeds come back, a load-more appends, and each response's callback value becomes the
 * next cursor.
 */
package com.lorrenia.quasato.chat.post

import android.text.TextUtils
import com.lorrenia.common.component.LoadMoreComponent
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.trend.bean.TrendResponseModel
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable

class TrendMomentPresenter : SendPostContract.SendPostPresenter() {

    /**
     * Set at the start of every request and cleared only on the early return, in
     * handleTrendResponse or in onLoadFailed. Any refresh or loadMore made while a request is in
     * flight is dropped.
     */
    private var isLoading = false

    private val mHttpClient by lazy { QuasaToApplication.getApplicationComponent().api() }

    /**
     * The accumulated list handed to the view: post models plus, while a load-more is running,
     * mLoadMoreModel as the last entry.
     */
    private val items = arrayListOf<Any>()
    /**
     * Replaced by the callback value of each response; once it is null, load-more requests stop.
     */
    private var nextCursor: String? = ""
    /**
     * A single reused instance, so items.remove can find and drop the footer after each load.
     */
    private val mLoadMoreModel by lazy { LoadMoreComponent.Model(ResourceUtils.getString(R.string.loading)) }

    // Evaluated once at construction, while the cursor still holds its initial value
    private val isInitialCursorEmpty = TextUtils.isEmpty(nextCursor)

    override fun getViewClass(): Class<*>? {
        return SendPostContract.SendPostView::class.java
    }

    override fun loadMore() {
        if (isLoading) {
            return
        }
        requestTrends(false)
    }

    override fun refresh() {
        if (isLoading) {
            return
        }
        requestTrends(true)
    }

    fun requestTrends(isRefresh: Boolean) {
        isLoading = true

        if (isRefresh) {
            // On a refresh the view's refresh indicator is finished right away, before the request
            // is even sent.
            view?.finishRefresh()
        } else {
            // Load-more is skipped when there is no cursor or nothing has loaded yet, for example
            // after a failed first page. isLoading is reset so a later call can proceed.
            if (nextCursor == null
                    || CollectionUtils.isEmpty(items)) {
                isLoading = false
                return
            }
            // The footer is appended and the list redrawn, so a loading row shows at the end while
            // the next page is fetched.
            items.add(mLoadMoreModel)
            view?.showPosts(items)
        }
        val subscriber = object : ApiSubscriber<TrendResponseModel>() {
            override fun onData(t: TrendResponseModel?) {
                handleTrendResponse(t, isRefresh)
            }

            override fun showError(code: Int, error: String?) {
                onLoadFailed()
            }

            override fun onNetworkError() {
                onLoadFailed()
            }

            override fun onFinish() {
            }
        }
        // A refresh asks for the first page by the current user id; a load-more sends the cursor
        // from the previous response.
        val observable: Observable<TrendResponseModel> = if (isRefresh) {
            mHttpClient.apiService.getTrendMoment(UserManager.getCurrentUserId())
        } else {
            mHttpClient.apiService.getTrendMomentLoadMore(nextCursor)
        }
        observable.compose<TrendResponseModel>(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    fun handleTrendResponse(response: TrendResponseModel?, isRefresh: Boolean) {
        isLoading = false
        // The footer is removed first so the new page lands after the existing posts rather than
        // after the loading row.
        items.remove(mLoadMoreModel)
        val feeds = response?.feedList
        // The cursor is overwritten even when the response is null; it then becomes null, which
        // ends load-more.
        nextCursor = response?.callback
        if (!CollectionUtils.isEmpty(feeds)) {
            // Items are cleared only when the refresh actually returned feeds, so an empty refresh
            // keeps the old list on screen.
            if (isRefresh) {
                items.clear()
            }
            feeds?.forEach {
                // A repost is built from its inner tweet, then its title is prefixed with the
                // outer text and the formatted original user. Example: outer text "nice", user "U"
                // and inner title "hi" give "nice U: hi". An empty inner title gives "nice U", and
                // an empty user gives "nice hi".
                when (it.tweetBean.tweetType) {
                    "repost" -> {
                        val tweetBean = it.tweetBean
                        var repostTweetModel = createItem(tweetBean.repost)
                        var repostUser: String? =
                                HashTagUtils.formatUserName(tweetBean.repost?.user?.userID, tweetBean.repost?.user?.stageName)
                        if (repostTweetModel != null) {
                            repostTweetModel.title =
                                    if (repostTweetModel.title.isNullOrEmpty()) {
                                        "${tweetBean.text} $repostUser"
                                    } else {
                                        if (!repostUser.isNullOrEmpty()) {
                                            "${tweetBean.text} $repostUser: ${repostTweetModel.title}"
                                        } else {
                                            "${tweetBean.text} ${repostTweetModel.title}"
                                        }
                                    }
                        }
                        repostTweetModel
                    }
                    else -> {
                        createItem(it.tweetBean)
                    }
                }?.let { model ->
                    model.tweet = it.tweetBean
                    // Visibility is checked on the outer tweet stored just above, so a public
                    // repost is kept whatever its inner tweet's flag.
                    if (model.tweet?.isPublic == true) {
                        items.add(model)
                    }
                }
            }
        }

        // The list is pushed even when it is empty; the view then switches to the empty state or
        // ends the refresh indicator.
        view?.showPosts(items)
        if (CollectionUtils.isEmpty(items)) {
            view?.showEmpty()
        } else {
            view?.finishRefresh()
        }
    }

    /**
     * Mirrors the success path but leaves the cursor alone. It drops the footer, redraws, and
     * shows the error state only when nothing is loaded, so a failed load-more keeps the existing
     * posts.
     */
    fun onLoadFailed() {
        isLoading = false
        items.remove(mLoadMoreModel)
        view?.showPosts(items)
        if (CollectionUtils.isEmpty(items)) {
            view?.showError()
        } else {
            view?.finishRefresh()
        }
    }

    /**
     * Fills the cover, privacy, play count and title from the fields that match tweetType. It
     * returns null only for a null tweet; for "repost" or an unknown type it returns a model with
     * every field left at its default.
     */
    private fun createItem(tweetBean: TweetBean?): SendPostAdapter.SendPostModel? {
        if (tweetBean == null) {
            return null
        }
        val model = SendPostAdapter.SendPostModel()

        when (tweetBean.tweetType) {
            "image" -> {
                model.coverUrl = tweetBean.images?.getOrNull(0)?.url
                model.isPrivate = !tweetBean.isPublic
                model.playCount = 0
                model.title = tweetBean.text
            }
            "video" -> {
                model.coverUrl = tweetBean.videos?.getOrNull(0)?.coverUrl
                model.isPrivate = !tweetBean.isPublic
                model.playCount = 0
                model.title = tweetBean.text
            }
            "record" -> {
                model.coverUrl = tweetBean.recoding?.recording?.cover_image
                // A missing recording flag counts as public, so such recordings are not marked
                // private.
                model.isPrivate = !(tweetBean.recoding?.recording?.is_public ?: true)
                model.playCount = tweetBean.recoding?.recording?.play_count ?: 0
                model.title = tweetBean.text
            }
            "text" -> {
                model.coverUrl = null
                // Text posts are never marked private and have no cover.
                model.isPrivate = false
                model.playCount = 0
                model.title = tweetBean.text
            }
            "repost" -> {
                // Ignore
            }
        }
        return model
    }
}
