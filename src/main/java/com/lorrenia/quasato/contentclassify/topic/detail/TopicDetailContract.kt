/*
 * Declares the contract for a topic detail screen: the presenter loads a topic by name, and the
 * view shows loading, the result or a message.
 */
package com.lorrenia.quasato.contentclassify.topic.detail

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

interface TopicDetailContract {

    interface TopicDetailView : MvpView {
        fun showTopicDetail(topicDetail: TopicDetailResponseModel)

        fun showLoading()

        /**
         * isError is true for server and empty-name failures and false for network failures in
         * TopicDetailPresenterImpl.
         */
        fun showMessage(msg: kotlin.String, isError: kotlin.Boolean?)
    }

    abstract class TopicDetailPresenter : BasePresenter<TopicDetailView>() {
        abstract fun loadTopicDetail(topicName: String?)
    }
}
