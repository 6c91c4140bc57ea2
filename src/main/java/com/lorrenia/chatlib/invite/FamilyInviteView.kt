/*
 * Callbacks that the invite presenters drive: results for accept and ignore, plus loading toggles
 * around each request.
 */
package com.lorrenia.chatlib.invite

import com.lorrenia.chatlib.inbox.InboxText
import com.lorrenia.framework.fragment.mvp.MvpView

interface FamilyInviteView : MvpView {
    fun onChatSuccess(info: InboxText?)
    fun onIgnoreSuccess()
    fun showLoading()
    fun hideLoading()
}
