/*
 * Drives the post tab of search for one keyword. getDataObservable fetches page 1 and resets the
 * paging state, while loadData fetches later pages and appends them to mModels; both share page
 * and hasMore. After each page notifyModelChanged rebuilds the shown list from mModels, adding a
 * feedback row and either a loading row or a no-more row.
 */
package com.lorrenia.quasato.search.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.network.model.TrendSecondTransFormer
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.model.SearchAllFeedbackViewModel
import com.lorrenia.quasato.trend.bean.TrendResponseModel
import com.lorrenia.quasato.trend.subpage.TrendTabBasePresenter
import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.page.TrendPageOptions
import io.reactivex.Observable

class SearchPostPresenter(private var keyWord: String = "") : TrendTabBasePresenter() {

    private var isLoading = false
    /**
     * Built once when the presenter is created, from the keyword and the current time, so it stays
     * fixed for this instance and getRequestPath always returns it.
     */
    private val postId = "search_post_$keyWord?: tweet_${System.currentTimeMillis()}"
    private var page = 1
    private var hasMore = true
    private val feedbackModel by lazy {
        SearchAllFeedbackViewModel()
    }

    override fun getLifecycleTransformer(): TrendLifecycleProvider {
        return TrendLifecycleProvider(TrendPageOptions(false, false))
    }

    override fun getTopicId(): String = "page_search"

    override fun getCurrentPageName(): String {
        return "search_result"
    }


    override fun getSourceName(): String {
        return ""
    }

    override fun loadData() {
        // Blocks overlapping requests. hasMore returns to true only when page 1 is reloaded.
        if (isLoading || !hasMore) {
            return
        }
        // Incremented before the request and undone on an empty page or an error: from page 1 a
        // call asks for page 2, and after a network error page is back at 1, so the next call asks
        // for page 2 again.
        page++
        isLoading = true
        val subscriber = object : ApiSubscriber<Pair<List<Any>, TrendSecondTransFormer>>() {
            override fun onData(data: Pair<List<Any>, TrendSecondTransFormer>) {
                view?.onRefresh4()
                val result = data.first
                if (result.isNullOrEmpty()) {
                    hasMore = false
                    page--
                } else {
                    // Non-empty pages are appended to the accumulated models, keeping earlier
                    // rows.
                    mModels.addAll(result)
                }
                notifyModelChanged()

                view?.showRetry()
            }

            override fun onFinish() {
                isLoading = false
            }

            override fun showError(code: Int, message: String) {
                page--
                view?.showMessage(ResourceUtils.getString(R.string.tip_unknown_error))
            }

            override fun onNetworkError() {
                page--
                view?.showMessage(ResourceUtils.getString(R.string.network_error))
            }
        }
        mHttpClient.fetchSearchPostTweet(keyWord, page)
                .map(getLifecycleTransformer())
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun getDataObservable(): Observable<TrendResponseModel> {
        page = 1
        hasMore = true
        return mHttpClient.fetchSearchPostTweet(keyWord, 1)
    }

    override fun getRequestPath(): String {
        return postId
    }

    override fun hasMore2(): Boolean {
        return hasMore
    }

    override fun notifyModelChanged(isLoadMore: Boolean) {
        // Works on a copy so the feedback and footer rows never enter mModels.
        val items = ArrayList<Any>()
        items.addAll(mModels)
        // With more than ten models the feedback row lands at index 10: 25 models give 26 items
        // with it in eleventh place. The lazy model is the same instance on every rebuild.
        if (!mModels.isNullOrEmpty() && mModels.size > 10) {
            items.add(10, feedbackModel)
        }
        // The loading row follows while more pages may exist; otherwise the no-more row is added
        // only when hasModels() is true.
        if (!items.isNullOrEmpty() && hasMore2()) {
            items.add(mLoadingMoreModel)
        } else if (hasModels()) {
            items.add(mNoMoreModel)
        }
        view?.appendItems(items, isLoadMore)
    }
}
