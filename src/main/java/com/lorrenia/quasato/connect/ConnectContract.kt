/*
 * Defines the MVP contract for a connect screen. View2 lists what the presenter can push to the
 * view: data, user lists, errors, an empty state and the end of a refresh. Presenter is bound to
 * View2 through BasePresenter and declares loading, paging, searching, clearing and unfollowing.
 */
package com.lorrenia.quasato.connect

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter

abstract class ConnectContract {
    interface View2 : MvpView {
        fun showData(data: Any)

        fun showUsers(friends: List<Any>, loadAll: Boolean)

        fun showError(errorMsg: String)

        fun showEmpty()

        fun onRefreshComplete()
    }

    /**
     * users holds FriendItem entries, while View2.showUsers receives its users as List<Any>.
     */
    abstract class Presenter : BasePresenter<View2>() {
        abstract fun loadRecommend()
        /**
         * A mutable ArrayList, so callers can change the presenter's list directly.
         */
        abstract val users: ArrayList<FollowFriendAdapter.FriendItem>
        abstract fun refresh()
        abstract fun loadMore()
        abstract fun loadUsers(keyword: String)
        abstract fun clearUsers()
        abstract fun unfollowUser(userid: String)
    }
}
