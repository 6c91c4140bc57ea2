/*
 * Base presenter for search history that reports SearchHistoryView as its view class and leaves
 * loading, adding and clearing keywords to subclasses.
 */
package com.lorrenia.quasato.profile.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class SearchHistoryPresenter : BasePresenter<SearchHistoryView>() {
    override fun getViewClass(): Class<SearchHistoryView> {
        return SearchHistoryView::class.java
    }

    abstract fun loadSearchHistory()

    abstract fun addSearchHistory(keyword: String)

    abstract fun clearSearchHistory()
}
