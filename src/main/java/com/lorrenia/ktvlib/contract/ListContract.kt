/*
 * Pairs a presenter that loads items with a view that shows either an empty state or a mutable
 * list of items of any type.
 */
package com.lorrenia.ktvlib.contract

import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.fragment.BaseView

interface ListContract {
    interface ListPresenter : BasePresenter {
        fun loadItems()
    }

    interface ListView : BaseView<ListPresenter> {

        fun showEmptyList()

        fun showItems(items: MutableList<Any>)

    }
}
