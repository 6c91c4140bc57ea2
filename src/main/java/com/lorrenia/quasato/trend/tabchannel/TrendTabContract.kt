package com.lorrenia.quasato.trend.tabchannel

import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.fragment.BaseView

interface TrendTabContract {

    interface TrendTabPresenter : BasePresenter {
        /** Loads the tabs to choose from. */
        fun loadTabs()

        /** The user is done: the chosen tabs are handed on, or the page just closes. */
        fun onDone()
    }

    /**
     * The view is tied to TrendTabPresenter through BaseView's type parameter.
     */
    interface TrendTabView :
            BaseView<TrendTabPresenter> {
        /**
         * 显示频道分类列表
         */
        fun showCategories(categories: List<Any>)

        fun showEmpty()
    }
}
