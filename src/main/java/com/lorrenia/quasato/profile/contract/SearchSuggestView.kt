/*
 * View for search suggestions, with progress and empty-state toggles.
 */
package com.lorrenia.quasato.profile.contract

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.bean.local.SearchSuggestBean

interface SearchSuggestView : MvpView {
    fun showSuggest(suggest: List<SearchSuggestBean>, keyword: String)

    /**
     * Receives the keyword and the page of the request that failed.
     */
    fun showSuggestError(keyword: String, page: Int)

    fun showProgress()

    fun hideProgress()

    fun showEmpty()

    fun hideEmpty()
}
