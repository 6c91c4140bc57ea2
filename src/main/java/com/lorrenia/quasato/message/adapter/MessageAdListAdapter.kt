/*
 * Builds a list adapter that registers three item components in a fixed order: follow-friend rows
 * with the follow button enabled, an empty-message row, and a native ad row. Friend-row clicks
 * reach the optional UserActionListener through UserActionRelay.
 */
package com.lorrenia.quasato.message.adapter

import com.lorrenia.common.view.recyclerview.trace.TraceLegoAdapter
import com.lorrenia.quasato.message.component.EmptyMessageAdapter
import com.lorrenia.quasato.nativead.a.NativeAdAdapter
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter

class MessageAdListAdapter(listener: MessageListAdapter.UserActionListener?) : TraceLegoAdapter() {

    init {
        addFollowItems(listener)
    }

    private fun addFollowItems(listener: MessageListAdapter.UserActionListener?) {
        val followAdapter = FollowFriendAdapter()
                .also {
                    it.setFollowEnabled(true)
                    // Taps on a row are reported as onUnfollow and taps on the follow button as
                    // onFollow. When the listener is null, both are dropped.
                    it.clickListener = UserActionRelay(listener)
                }
        register(followAdapter)
        register(EmptyMessageAdapter())
        register(NativeAdAdapter(MessageAdCallback(listener)))//消息列表广告
    }

    /**
     * 转发动作回调
     */
    class UserActionRelay(private val listener: MessageListAdapter.UserActionListener?) : FollowFriendAdapter.FriendActionListener {
        override fun onItemClick(userID: String) {
            this.listener?.onUnfollow(userID)
        }

        override fun onFollowClick(userID: String) {
            this.listener?.onFollow(userID)
        }
    }
//消息列表广告回调
    class MessageAdCallback(private val listener: MessageListAdapter.UserActionListener?): NativeAdAdapter.AdCloseListener{

    }
}
