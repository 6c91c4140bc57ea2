/*
 * Callbacks a list screen implements for ListPresenter: delivering items, finishing a request, and
 * showing the loading, empty and error states.
 */
package com.lorrenia.quasato.general.list

import com.lorrenia.framework.fragment.mvp.MvpView

interface ListView : MvpView {

    fun addItem(item: Any)

    fun onExtraItems(items: List<Any>)

    fun showItems(items: List<Any>, hasMore: Boolean)

    fun onRequestFinished(isRefresh: Boolean, vararg args: Any)

    fun showErrorMessage(error: String)

    fun showLoadMoreError(error: String)

    fun showLoading()

    fun showNetworkError()

    fun showEmpty()

    fun hideLoading()
}
