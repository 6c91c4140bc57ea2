/*
 * Declares the view and presenter roles a search result screen pairs together.
 */
package com.lorrenia.quasato.search.fragment

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.framework.log.source.LogSource

interface SearchResultContract {

    interface SearchResultView : MvpView {
        fun showResults(result: List<Any?>)
        fun showLoading()
        fun showError()
        fun loadMore()
    }

    /**
     * Presenters are also LogSource and must provide their own paging.
     */
    abstract class SearchResultPresenter : BasePresenter<SearchResultView>(), LogSource {
        abstract fun loadMore()
    }
}
