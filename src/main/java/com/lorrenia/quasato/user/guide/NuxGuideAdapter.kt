/*
 * Builds a list adapter that hosts invite, follow, item and header components and sends taps to
 * one outer listener: an invite tap forwards its phone number to onPhoneSelected, a follow tap
 * forwards its user id to onUserSelected, and item taps do nothing.
 */
package com.lorrenia.quasato.user.guide

import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.CommonItemComponent
import com.lorrenia.common.view.recyclerview.trace.TraceLegoAdapter
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter
import com.lorrenia.quasato.user.adapter.InviteFriendAdapter

class NuxGuideAdapter : TraceLegoAdapter() {

    @JvmField
    var listener: Listener? = null

    init {
        a(true)
        b(false)
        val inviteFriendAdapter = InviteFriendAdapter()
        inviteFriendAdapter.listener = object : InviteFriendAdapter.InviteFriendListener {
            override fun onInviteClick(phone: String) {
                // The outer listener is read at tap time, so it may be set after construction;
                // while it is null, taps are dropped.
                listener?.onPhoneSelected(phone)
            }
        }
        val followFriendAdapter = FollowFriendAdapter()
        followFriendAdapter.clickListener = object : FollowFriendAdapter.FriendActionListener {
            override fun onItemClick(userID: String) {
                // do nothing
            }

            override fun onFollowClick(userID: String) {
                listener?.onUserSelected(userID)
            }
        }
        a(inviteFriendAdapter)
        a(followFriendAdapter)
        a(CommonItemComponent())
        a(CommonHeaderComponent())
    }

    interface Listener {

        fun onPhoneSelected(phone: String)

        fun onUserSelected(userId: String)
    }
}
