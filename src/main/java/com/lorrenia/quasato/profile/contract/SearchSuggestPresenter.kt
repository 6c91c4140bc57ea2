/*
 * Base presenter for search suggestions that reports SearchSuggestView as its view class;
 * subclasses fetch suggestions for a keyword, optionally by page, and clear them.
 */
package com.lorrenia.quasato.profile.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class SearchSuggestPresenter : BasePresenter<SearchSuggestView>() {
    override fun getViewClass(): Class<SearchSuggestView> {
        return SearchSuggestView::class.java
    }

    abstract fun searchSuggest(keyword: String)

    abstract fun searchSuggestPage(keyword: String, page: Int)

    abstract fun clearSuggest()
}
