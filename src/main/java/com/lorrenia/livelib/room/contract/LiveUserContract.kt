package com.lorrenia.livelib.room.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.livelib.bean.LiveUserPanelBean
import com.lorrenia.quasato.general.view.dialog.DialogItem

interface LiveUserContract {

    interface LiveUserView : MvpView {

        fun showUserPanel(userPanelBean: LiveUserPanelBean)

        fun showMessage(message: String)

        fun showFollowState(isFollowed: Boolean)

        fun updateUserPanel(userPanelBean: LiveUserPanelBean)

        fun showAvatar(imgUrl: String)

        /**
         * Meant to be paired with hideLoading around each request.
         */
        fun showLoading()

        fun hideLoading()
    }

    abstract class LiveUserPresenter : BasePresenter<LiveUserView>() {
        /**
         * An empty default lets callers refresh without giving a user id.
         */
        abstract fun refreshUserProfile(userId: String = "")
        abstract fun updateFollowState(isFollowed: Boolean)
        abstract fun followUser(userId: String)
        abstract fun unfollowUser(userId: String)
        abstract fun isFollowed(): Boolean
        abstract fun isBlocked(userId: String): Boolean
        abstract fun isSelf(userId: String): Boolean
        /**
         * Null until a panel has been loaded.
         */
        abstract fun panelBean(): LiveUserPanelBean?
        abstract fun isAnchor(): Boolean
        abstract fun isCreator(): Boolean
        abstract fun userId(): String
        /**
         * Returns a mutable list so callers can add or remove entries before showing them.
         */
        abstract fun dialogItems(): MutableList<DialogItem>
    }
}
