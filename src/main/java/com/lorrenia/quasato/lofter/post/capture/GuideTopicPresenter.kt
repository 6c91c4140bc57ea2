/*
 * Requests one page of guide topics from the API and passes the topics to the view. Error,
 * network-failure and finish callbacks do nothing, so a failed request leaves the view unchanged.
 */
package com.lorrenia.quasato.lofter.post.capture

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.lofter.post.contract.TopicPresenter
import com.lorrenia.quasato.lofter.post.model.GuideTopicModel

class GuideTopicPresenter : TopicPresenter() {
    /**
     * Sent as the request's page size.
     */
    private val pageSize = 10

    override fun loadTopics() {
        val subscriber = object : ApiSubscriber<GuideTopicModel>() {
            override fun onData(data: GuideTopicModel) {
                view?.showTopics(data.topics)
            }

            override fun showError(code: Int, message: String?) {

            }

            override fun onNetworkError() {

            }

            override fun onFinish() {

            }

        }
        QuasaToApplication.getApplicationComponent()
                .api()
                .api()
                .getGuideTopic(pageSize)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        // Registered so the request is disposed when the presenter is.
        addDisposable(subscriber.disposable)
    }
}
