/*
 * Pairs a presenter that records a chosen search word and ID with the View2 that shows a topic
 * result.
 */
package com.lorrenia.quasato.contentclassify.topic.search

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

interface TopicSearchContract {

    abstract class Presenter : BasePresenter<View2>() {
        override fun getViewClass() = View2::class.java

        abstract fun recordSearch(word: String, id: Long)
    }

    interface View2 : MvpView {
        fun showResult(topic: String, id: Long)
    }
}
