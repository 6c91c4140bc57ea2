/*
 * Shared base for the message list fragments. Each time loading is shown, it also fetches unread
 * counts, and it returns the page and source names as empty strings when they are null.
 */
package com.lorrenia.quasato.message.fragment

import com.lorrenia.quasato.message.UnReadNumManager

/**
 * 用户消息列表界面基类
 */
abstract class BaseMessageFragment : BaseMessageFragment2() {

    override fun showLoading() {
        super.showLoading()
        // 刷新未读数据
        UnReadNumManager.getInstance().fetchUnreadNum()
    }

    override fun getCurrentPageName(): String {
        return pageName.orEmpty()
    }

    fun getCurrentSource(): String {
        return sourceName.orEmpty()
    }

    override fun isFollowingPage(): Boolean {
        return true
    }
}
