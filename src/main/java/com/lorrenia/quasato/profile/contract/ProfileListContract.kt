/*
 * Contract for a paged profile list built on the framework.fragment BaseView and BasePresenter;
 * the presenter refreshes or loads more, and the view receives the items, a callback string and a
 * has-more flag.
 */
package com.lorrenia.quasato.profile.contract

import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.fragment.BaseView

interface ProfileListContract {

    interface ProfileListView : BaseView<ProfileListPresenter> {
        //List 数据展示的方法
        fun showList(list: List<Any>, callBack: String, hasMore: Boolean)

        //List 数据为空的方法时调用
        fun showEmpty()

        fun showLoading(isLoading: Boolean)

        fun showLoadError(isLoading: Boolean? = false)

    }

    interface ProfileListPresenter : BasePresenter {

        //刷新页面
        fun refresh()

        //加载更多
        fun loadMore()

    }
}
