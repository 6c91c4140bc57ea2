/*
 * View contract for keyword search results: an empty state, a full list of TopicAdapter models, or
 * one topic at an index.
 */
package com.lorrenia.quasato.contentclassify.topic.search

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter

interface TopicSearchView : MvpView {
    fun showEmpty()
    fun showTopicAt(index: Int, topic: String?)
    fun showTopics(topics: List<TopicAdapter.Model>)
}
