package com.lorrenia.quasato.online.contract

/**
 * Loads a room's online users for [OnlineUserListView], page by page, leaving out the users it is
 * told to, and opens the room's family privilege.
 */
interface OnlineUserListPresenter {
    fun attachView(view: OnlineUserListView)

    fun loadUsers(refresh: Boolean)

    fun setExcludedUserIds(ids: Set<Long>?)

    fun reset()

    fun setPrivilegeRequested(requested: Boolean)

    fun requestFamilyPrivilege()
}
