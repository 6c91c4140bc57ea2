/*
 * Pages through post search results for a fixed keyword and hands each new page to the view.
 * loadMore is guarded by isLoading and hasMore, requests the current page from the HTTP client,
 * maps the response through a trend lifecycle provider, and subscribes an ApiSubscriber whose
 * callbacks update the paging state and the view. The subscription is registered with the
 * presenter's disposables.
 */
package com.lorrenia.quasato.search.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.network.model.TrendSecondTransFormer
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.search.fragment.SearchResultContract
import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.page.TrendPageOptions

class SearchAllPresenter(private val keyWord: String) : SearchResultContract.SearchResultPresenter() {
    override fun getViewClass(): Class<*> = SearchResultContract.SearchResultView::class.java

    private val mHttpClient: HttpClient by lazy {
        QuasaToApplication.getApplicationComponent().api
    }
    /**
     * Starts at 2, so the first loadMore asks for page 2; it advances only after a non-empty page
     * and stays put on an error, so the next call asks for the same page again.
     */
    private var page = 2
    /**
     * Once an empty page clears this, nothing in this class sets it back, so every later loadMore
     * call returns at once.
     */
    private var hasMore = true
    private var isLoading = false

    override fun getCurrentPageName(): String {
        return "search_result"
    }

    override fun getSourceName(): String {
        return "search_result:all"
    }

    override fun loadMore() {
        if (isLoading || !hasMore) {
            return
        }
        // Set before the request and cleared only in onFinish, so calls made while a request is in
        // flight are dropped.
        isLoading = true
        val subscriber = object : ApiSubscriber<Pair<List<Any>, TrendSecondTransFormer>>() {
            override fun onData(data: Pair<List<Any>, TrendSecondTransFormer>) {
                view?.showError()
                val result = data.first
                if (result.isNullOrEmpty()) {
                    hasMore = false
                    view?.showLoading()
                } else {
                    page++
                    view?.showResults(result)
                }
                view?.loadMore()
            }

            override fun onFinish() {
                isLoading = false
                view?.loadMore()
            }

            override fun showError(code: Int, message: String) {
                showToast(ResourceUtils.getString(R.string.tip_unknown_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }
        mHttpClient.fetchSearchPostTweet(keyWord, page)
                .map(createSubscribeTransformer())
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * A new provider is built per request, with both page options false.
     */
    private fun createSubscribeTransformer(): TrendLifecycleProvider {
        return TrendLifecycleProvider(TrendPageOptions(false, false))
    }

}
