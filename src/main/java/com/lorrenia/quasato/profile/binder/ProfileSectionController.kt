/*
 * Builds a profile section from a follow-friend list, a native ad list and a loading component,
 * passing each to a in that order after a(true) and b(false). Friend-list events become calls on
 * the optional ProfileActionListener, read when each event fires, so it may be set after
 * construction and nothing is sent while it is null.
 */
package com.lorrenia.quasato.profile.binder

import com.quavarex.lego.c_2
import com.lorrenia.common.component.LoadingComponent
import com.lorrenia.quasato.R
import com.lorrenia.quasato.nativead.a.NativeAdAdapter
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter

class ProfileSectionController(showFollowButton: Boolean) : c_2() {

    var listener: ProfileActionListener? = null

    private val userHelper = FollowFriendAdapter()

    init {
        a(true)
        b(false)

        // Following is always enabled; only the button's visibility follows the constructor
        // argument.
        userHelper.setFollowEnabled(true)
        userHelper.showFollowButton = showFollowButton
        userHelper.clickListener = object : FollowFriendAdapter.FriendActionListener {
            override fun onItemClick(userID: String) {
                listener?.onUserClick(userID)
            }

            override fun onFollowClick(userID: String) {
                listener?.onUserLongClick(userID)
            }
        }
        userHelper.roomListener = object : FollowFriendAdapter.RoomActionListener {

            override fun onRoomClick(userID: String?, roomID: String?, also: String?) {
                // Null user, room or source values become empty strings, as the listener takes
                // non-null strings.
                listener?.onUserAction(userID ?: "", roomID ?: "", also ?: "")
            }

            override fun isRoomOpen(userID: String?, roomID: String?): Boolean? {
                // Null both when no listener is set and when the listener returns null.
                return listener?.onUserCheck(userID ?: "", roomID ?: "")
            }
        }
        a(userHelper)

        val adAdapter = NativeAdAdapter(object : NativeAdAdapter.AdCloseListener {})
        adAdapter.setBackgroundRes(R.drawable.common_item_bg_clicked_no_transparent_white)
        a(adAdapter)

        a(LoadingComponent())
    }

    interface ProfileActionListener {
        fun onUserClick(userID: String)

        fun onUserAction(userID: String, roomId: String, source: String)

        fun onUserCheck(userId: String, roomId: String): Boolean?

        fun onUserLongClick(userID: String)
    }
}
