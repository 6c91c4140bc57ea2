package com.lorrenia.livelib.room.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.livelib.bean.LiveUserPanelBean
import com.lorrenia.quasato.general.view.dialog.DialogItem

/**
 * A room member's card in the live room: the card (LiveUserView) and what it asks of its
 * presenter (the member's profile, following, the room's admin actions and report).
 */
interface LiveUserContract {

    interface LiveUserView : MvpView {

        fun bindUserPanel(userPanelBean: LiveUserPanelBean)

        fun updateUserPanel(userPanelBean: LiveUserPanelBean)

        fun setFollowed(followed: Boolean)

        /** The card's action button manages the member (the admin's and the host's). */
        fun showManagerActions()

        fun hideManagerActions()

        fun setActionText(text: String)

        fun onAdminRemoved(uid: String)
    }

    abstract class LiveUserPresenter : BasePresenter<LiveUserView>() {
        /** The member's card. */
        abstract val panelBean: LiveUserPanelBean
        abstract val uidString: String
        abstract val isSelfUser: Boolean
        /** The signed-in user is the room's host. */
        abstract val isRoomCreator: Boolean
        /** The member is the room's host. */
        abstract val isCreatorUser: Boolean

        /** Loads the member's profile (an empty uid: the card's member). */
        abstract fun fetchUserProfile(uid: String)
        abstract fun isFollowed(): Boolean
        abstract fun followUser(uid: String)
        abstract fun unfollowUser(uid: String)
        abstract fun hasAdminRole(): Boolean
        abstract fun canManageUser(uid: String): Boolean
        abstract fun isGuardian(uid: String): Boolean
        /** The manage list: set or remove admin (100, 101), remove from the room (102), report (103). */
        abstract fun getMenuItems(): List<DialogItem>
        abstract fun changeAdminRole(promote: Boolean)
    }
}
