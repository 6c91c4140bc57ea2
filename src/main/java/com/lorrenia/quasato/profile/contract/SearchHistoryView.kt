/*
 * View side of search history, which receives the list of SearchHistoryBean entries to display.
 */
package com.lorrenia.quasato.profile.contract

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.bean.SearchHistoryBean

interface SearchHistoryView : MvpView {

    fun showSearchHistory(history: List<SearchHistoryBean>)

}
