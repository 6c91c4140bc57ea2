package com.lorrenia.quasato.online.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter

/**
 * The MVP presenter under a room's online user list: its view, and the requests that a reset
 * cancels.
 */
abstract class OnlinePresenterBase : BasePresenter<OnlineUserListView>(), OnlineUserListPresenter {

    override fun getViewClass(): Class<*> = OnlineUserListView::class.java

    fun clearDisposables() = disposeAll()
}
