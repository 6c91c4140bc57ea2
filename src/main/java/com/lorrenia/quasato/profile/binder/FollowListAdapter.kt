package com.lorrenia.quasato.profile.binder

import com.lorrenia.common.component.LoadMoreComponent
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter
import com.quavarex.lego.LegoAdapter

/**
 * The rows of a followers or followees list: one row per user (with a follow button when
 * [showFollowButton]) and a loading row at the end while more can be fetched. Taps go to the page's
 * [ProfileActionListener].
 */
class FollowListAdapter(showFollowButton: Boolean) : LegoAdapter() {

    interface ProfileActionListener {
        fun onUserClick(userID: String)

        /** The row's follow button. */
        fun onUserLongClick(userID: String)

        /** The user's room label: open the room. */
        fun onUserAction(roomid: String?, status: String?, liveType: String?)

        /** Whether the user's room has ended (the label then hides; null hides it too). */
        fun onUserCheck(roomid: String?, status: String?): Boolean?
    }

    private var listener: ProfileActionListener? = null

    init {
        register(FollowFriendAdapter().apply {
            this.showFollowButton = showFollowButton
            clickListener = object : FollowFriendAdapter.FriendActionListener {
                override fun onItemClick(userId: String) {
                    listener?.onUserClick(userId)
                }

                override fun onFollowClick(userId: String) {
                    listener?.onUserLongClick(userId)
                }
            }
            roomListener = object : FollowFriendAdapter.RoomActionListener {
                override fun isRoomOpen(roomType: String?, roomId: String?): Boolean? =
                    listener?.onUserCheck(roomType, roomId)

                override fun onRoomClick(roomType: String?, roomId: String?, userId: String?) {
                    listener?.onUserAction(roomType, roomId, userId)
                }
            }
        })
        register(LoadMoreComponent())
    }

    fun setListener(listener: ProfileActionListener) {
        this.listener = listener
    }

    fun setItems(items: List<Any>) {
        b(items)
    }

    /** Redraws the row of [item] after its follow state changed. */
    fun updateItem(item: FollowFriendAdapter.FriendItem) {
        val position = items.indexOf(item)
        if (position >= 0) notifyItemChanged(position)
    }

    fun updateModel(item: FollowFriendAdapter.FriendItem) = updateItem(item)
}
