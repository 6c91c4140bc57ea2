/*
 * View side of the filter contract: it receives main and sub filter items, with a level flag that
 * defaults to false, and it receives load errors.
 */
package com.lorrenia.baserecord.contract

import com.lorrenia.framework.fragment.mvp.MvpView

interface FilterView : MvpView {
    fun showFilters(data: List<Any>, isLevelUpdateRequired: Boolean = false)

    fun showSubFilters(data: List<Any>, isLevelUpdateRequired: Boolean = false)

    fun showError(e: Throwable)
}
