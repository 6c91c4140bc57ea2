/*
 * Base class for topic presenters; getViewClass reports TopicView as its view.
 */
package com.lorrenia.quasato.lofter.post.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class TopicPresenter : BasePresenter<TopicView>() {

    override fun getViewClass(): Class<*>? = TopicView::class.java

    abstract fun loadTopics()
}
