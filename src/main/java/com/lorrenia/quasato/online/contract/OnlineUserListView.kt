package com.lorrenia.quasato.online.contract

import com.lorrenia.framework.fragment.mvp.MvpView

/**
 * A room's online user list as its presenter drives it: loading, the users page by page with the
 * room's viewer and noble counts, a message in place of the list, an error, and the family
 * privilege opened.
 */
interface OnlineUserListView : MvpView {
    fun showLoading()

    fun hideLoading()

    fun onUsersLoaded(models: List<Any>, viewerCount: Int, nobleCount: Int, hasMore: Boolean)

    fun showMessage(msg: String)

    fun showError()

    /** The next page came: the list stops loading more. */
    fun clearAndReset()

    fun onPrivilegeOpened()
}
