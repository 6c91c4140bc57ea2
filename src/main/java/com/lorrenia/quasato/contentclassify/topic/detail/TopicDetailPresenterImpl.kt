/*
 * Loads a topic's detail by name and source and reports the outcome to the view. loadTopicDetail
 * rejects an empty name with an error message. Otherwise it shows loading and subscribes to the
 * API call, which is composed with a cache-then-network transformer and a pass-through
 * transformer. Data goes to showTopicDetail. Failures go to showMessage, with isError false only
 * for network errors.
 */
package com.lorrenia.quasato.contentclassify.topic.detail

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication

class TopicDetailPresenterImpl(private var topicSource: String?) : TopicDetailContract.TopicDetailPresenter() {

    /**
     * Joined with the topic name to form the cache key, so each topic is cached on its own.
     */
    private val cachePrefix = "topic_detail_"

    override fun loadTopicDetail(topicName: String?) {
        // A null or empty name stops here with an unknown-error message, before any loading state
        // is shown.
        if (topicName.isNullOrEmpty()) {
            view?.showMessage(ResourceUtils.getString(R.string.tip_unknown_error), true)
            return
        }
        view?.showLoading()
        fetchTopicDetail(topicName, topicSource)
    }

    private fun fetchTopicDetail(topicName: String?, topicSource: String?) {
        val subscriber = object : ApiSubscriber<TopicDetailResponseModel>() {
            override fun onData(model: TopicDetailResponseModel) {
                view?.showTopicDetail(model)
            }

            // Shows the server message, or a no-content string when the message is null, in both
            // cases flagged as an error.
            override fun showError(code: Int, message: String?) {
                if (message == null) {
                    view?.showMessage(ResourceUtils.getString(R.string.common_no_content), true)
                } else {
                    view?.showMessage(message, true)
                }
            }

            override fun onNetworkError() {
                view?.showMessage(ResourceUtils.getString(R.string.network_error), false)
            }

            // Does nothing, so the loading state is replaced only by data or by a message.
            override fun onFinish() {
            }

        }
        QuasaToApplication.getApplicationComponent().httpClient
                .apiService.getTopicDetail(topicName, topicSource)
                .compose(RxCache.cacheThenNetworkTransformer("$cachePrefix$topicName", TopicDetailTypeToken().type))
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
    }

    override fun getViewClass(): Class<*> {
        return TopicDetailContract.TopicDetailView::class.java
    }

    /**
     * Gives the cache transformer the full response type as a reflection type.
     */
    internal class TopicDetailTypeToken : TypeToken<TopicDetailResponseModel>()
}
