/*
 * Lists list-screen callbacks: the total count, refresh state, single items or whole lists, the
 * empty state, refresh and load-more.
 */
package com.lorrenia.quasato.detail.presenter.log

import com.lorrenia.framework.fragment.mvp.MvpView

interface TrendLogView : MvpView {

    fun showCount(total: Int)

    fun setRefreshing(enable: Boolean)

    fun showItem(data: Any)

    fun showList(list: List<Any>)

    fun onEmpty()

    fun onRefresh()

    fun onLoadMore()
}
