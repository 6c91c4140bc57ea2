/*
 * Base presenter bound to TopicSearchHistoryView, leaving refresh for subclasses to implement.
 */
package com.lorrenia.quasato.contentclassify.topic.search

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class TopicSearchPresenter : BasePresenter<TopicSearchHistoryView>() {
    override fun getViewClass() = TopicSearchHistoryView::class.java

    abstract fun refresh()
}
