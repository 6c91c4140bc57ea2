/*
 * Base for presenters that run a keyword search and drive a TopicSearchView.
 */
package com.lorrenia.quasato.contentclassify.topic.search

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class TopicKeywordPresenter : BasePresenter<TopicSearchView>() {
    override fun getViewClass() = TopicSearchView::class.java

    abstract fun search(keyword: String)
}
