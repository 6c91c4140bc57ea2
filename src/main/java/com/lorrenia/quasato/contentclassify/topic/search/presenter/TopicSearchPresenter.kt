/*
 * Loads the two lists on the topic search start page: locally stored search history and the
 * server's hot-topic ranking. Each is turned into a flat list with a category header followed by
 * topic rows. refresh starts both loads one after the other without waiting, so showHistory and
 * showRecommend may reach the view in either order. History is read on an IO thread through
 * SearchHistoryLoader and delivered on the main thread. The hot-topic request goes through
 * RxCache.passThroughTransformer with no schedulers set here. Errors on both paths are ignored.
 */
package com.lorrenia.quasato.contentclassify.topic.search.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.contentclassify.topic.search.SearchHistoryManager
import com.lorrenia.quasato.contentclassify.topic.search.TopicSearchPresenter as TopicSearchBasePresenter
import com.lorrenia.quasato.contentclassify.topic.search.adapter.CategoryAdapter
import com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter
import com.lorrenia.quasato.general.bean.SearchHistoryBean
import com.lorrenia.quasato.general.bean.TopicModel
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TopicSearchPresenter : TopicSearchBasePresenter() {

    override fun refresh() {
        loadSearchHistory()
        loadHotTopics()
    }

    /**
     * A stateless singleton, so one instance serves every subscription. It emits the whole history
     * once and completes, and it does nothing if the subscriber is already disposed.
     */
    private object SearchHistoryLoader : ObservableOnSubscribe<List<SearchHistoryBean>> {
        override fun subscribe(emitter: ObservableEmitter<List<SearchHistoryBean>>) {
            if (emitter.isDisposed) return
            val result = SearchHistoryManager.getHistory()
            emitter.onNext(result)
            emitter.onComplete()
        }
    }

    private fun loadHotTopics() {
        val service = QuasaToApplication.getApplicationComponent().httpClient.api()
        val observer = object : ApiSubscriber<List<Any>>() {
            override fun onFinish() {
            }

            // Failures leave the recommendation area as it was.
            override fun showError(errorCode: Int, errorMessage: String?) {
            }

            override fun onNetworkError() {
            }

            override fun onData(list: List<Any>) {
                handleModel(list)
            }

            private fun handleModel(list: List<Any>) {
                view?.showRecommend(list)
            }
        }
        // A null topics field becomes an empty list, which buildHotItems turns into no items, so
        // showRecommend then gets an empty list.
        service.topicRank.map { buildHotItems(it.topics ?: emptyList()) }
                .compose(RxCache.passThroughTransformer())
                .subscribe(observer)
        addDisposable(observer.disposable)
    }

    private fun loadSearchHistory() {
        val observer = object : BaseObserver<List<Any>>() {
            override fun onError(e: Throwable) {

            }

            override fun onComplete() {

            }

            override fun onSuccess(viewData: List<Any>) {
                view?.showHistory(viewData)
            }
        }
        Observable.create(SearchHistoryLoader)
                .map { list -> buildHistoryItems(list) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        addDisposable(observer.disposable)
    }

    /**
     * Empty history yields an empty list with no header. Otherwise, for example, two stored
     * entries give three items: the recent_topic header, then one row per entry in stored order.
     * Every item uses this presenter's hashCode as its id.
     */
    private fun buildHistoryItems(list: List<SearchHistoryBean>): List<Any> {
        val items = mutableListOf<Any>()
        if (list.isEmpty()) {
            return items
        }
        items.add(CategoryAdapter.CategoryModel(this@TopicSearchPresenter.hashCode().toLong(), ResourceUtils.getString(R.string.recent_topic)))
        list.forEach {
            items.add(TopicAdapter.Model(this@TopicSearchPresenter.hashCode().toLong(), it.name))
        }
        return items
    }


    /**
     * Has the same shape as buildHistoryItems, but uses the hot_topic header and skips topics with
     * null or blank names. If every name is blank, the header is still added on its own.
     */
    private fun buildHotItems(list: List<TopicModel>): List<Any> {
        val items = mutableListOf<Any>()
        if (list.isEmpty()) {
            return items
        }
        items.add(CategoryAdapter.CategoryModel(this@TopicSearchPresenter.hashCode().toLong(), ResourceUtils.getString(R.string.hot_topic)))
        list.forEach {
            val name = it.name
            if (!name.isNullOrBlank()) {
                items.add(TopicAdapter.Model(this@TopicSearchPresenter.hashCode().toLong(), name))
            }
        }
        return items
    }
}
