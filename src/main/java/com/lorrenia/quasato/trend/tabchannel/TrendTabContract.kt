package com.lorrenia.quasato.trend.tabchannel

import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.fragment.BaseView

interface TrendTabContract {

    interface TrendTabPresenter : BasePresenter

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
