/*
 * Pairs a view that shows item pages with a has-more flag, single item updates, loading and error
 * states with a presenter that loads, pages, invites and follows.
 */
package com.lorrenia.quasato.user.guide

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

abstract class NuxGuideContract {

    interface View : MvpView {

        fun updateItem(item: Any)

        fun showItems(items: MutableList<Any>, hasMore: Boolean)

        fun showLoading()

        fun showError()
    }

    abstract class Presenter : BasePresenter<View>() {

        abstract fun invite(phone: String)

        abstract fun follow(userID: String)

        abstract fun loadData()

        abstract fun loadMore()
    }
}
