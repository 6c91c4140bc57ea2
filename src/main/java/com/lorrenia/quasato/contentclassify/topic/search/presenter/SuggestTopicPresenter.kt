/*
 * Fetches topic suggestions for a typed keyword from the API and shows them as adapter models.
 * search subscribes to getSuggestTopic on an IO thread and maps the response through
 * buildSuggestItems. Results arrive on the main thread at an observer that sends data, server
 * errors and network failures to three different view methods. Each search registers its
 * subscription through addDisposable.
 */
package com.lorrenia.quasato.contentclassify.topic.search.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.contentclassify.topic.search.TopicKeywordPresenter
import com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter
import com.lorrenia.quasato.general.bean.TopicModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SuggestTopicPresenter : TopicKeywordPresenter() {

    private val httpClient: QuasatoApiClient = QuasaToApplication.getApplicationComponent().httpClient

    override fun search(content: String) {
        val observer = object : ApiSubscriber<List<TopicAdapter.Model>>() {
            override fun onFinish() {
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                // A server error passes its code and message on to showTopicAt, while a network
                // failure shows the empty state instead.
                view?.showTopicAt(errorCode, errorMessage)
            }

            override fun onNetworkError() {
                view?.showEmpty()
            }

            override fun onData(list: List<TopicAdapter.Model>) {
                handleModel(list)
            }

            private fun handleModel(list: List<TopicAdapter.Model>) {
                view?.showTopics(list)
            }
        }
        val observable = httpClient.api()
                .getSuggestTopic(content)
                .map { list ->
                    buildSuggestItems(list, content)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer)
        addDisposable(observable.disposable)
    }

    /**
     * Keeps the server's order and drops topics whose name is null, empty or whitespace. Each
     * model carries the searched keyword as its third argument and false as its fourth.
     */
    private fun buildSuggestItems(list: MutableList<TopicModel>, content: String): List<TopicAdapter.Model> {
        val items = mutableListOf<TopicAdapter.Model>()
        list.forEach {
            val name = it.name
            if (!name.isNullOrBlank()) {
                // The unqualified hashCode() is the presenter's, not the topic's, so every item in
                // one result list gets the same id.
                items.add(TopicAdapter.Model(hashCode().toLong(), name, content, false))
            }
        }
        return items
    }
}
