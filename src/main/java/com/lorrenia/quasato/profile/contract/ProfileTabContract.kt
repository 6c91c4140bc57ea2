/*
 * Contract for a paged profile tab: the presenter refreshes, loads more and follows onResume and
 * onPause, while the view shows items with a callback string and a has-more flag, an empty state,
 * error codes and loading.
 */
package com.lorrenia.quasato.profile.contract

import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.fragment.BaseView

interface ProfileTabContract {

    interface ProfileTabView : BaseView<ProfileTabPresenter> {
        //List 数据展示的方法
        fun showList(list: List<Any>, callBack: String, hasMore: Boolean)

        //List 数据为空的方法时调用
        fun showEmpty()

        //加载出错之后的操作
        fun showErrorCode(code: Int)

        fun showLoading(refresh: Boolean)

        fun hideLoading()
    }

    interface ProfileTabPresenter : BasePresenter {

        //刷新页面
        fun refresh()

        //加载更多
        fun loadMore()

        fun onResume()

        fun onPause()

    }
}
