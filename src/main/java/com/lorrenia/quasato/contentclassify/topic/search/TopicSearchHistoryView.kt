/*
 * View contract for showing search history and recommended items as untyped lists.
 */
package com.lorrenia.quasato.contentclassify.topic.search

import com.lorrenia.framework.fragment.mvp.MvpView

interface TopicSearchHistoryView : MvpView {
    fun showHistory(items: List<Any>)
    fun showRecommend(items: List<Any>)
}
