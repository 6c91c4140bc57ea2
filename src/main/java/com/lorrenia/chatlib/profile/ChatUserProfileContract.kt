/*
 * Declares the MVP contract for the chat user profile screen. The view offers setters reflecting
 * user, blocked, muted and pinned state and opens dialogs or pages. The presenter receives clicks,
 * toggle changes and refresh requests from the view.
 */
package com.lorrenia.chatlib.profile

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.user.model.UserModel

class ChatUserProfileContract {
    interface ProfileView : MvpView {
        fun showUser(userBean: ChatUserBean)
        fun setBlocked(blocked: Boolean)
        fun setMuted(muted: Boolean)
        fun showClearDialog()
        fun setPinned(pinned: Boolean)

        fun showProfile(model: UserModel?)
        fun showReportUser(emUserId: String)
    }

    abstract class ProfilePresenter : BasePresenter<ProfileView>() {
        abstract fun onCleanHistoryClick()

        abstract fun onReportClick()

        abstract fun onUserBlocked()

        abstract fun onBlockClick()

        abstract fun setPinned(needPin: Boolean)

        abstract fun clearHistory()

        abstract fun setMuted(needMute: Boolean)

        abstract fun onRefresh()
    }
}
