package com.lorrenia.quasato.message.adapter

import com.lorrenia.common.view.recyclerview.trace.TraceLegoAdapter
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter

/** The people-you-may-know list: a follow-friend row for each user, follows going to the listener. */
class MessagePymkAdapter(listener: MessageListAdapter.UserActionListener) : TraceLegoAdapter() {

    init {
        a(FollowFriendAdapter().also {
            it.setFollowEnabled(true)
            it.clickListener = MessageListAdapter.UserActionForwarder(listener)
        })
    }

    /** Shows the users of [model], a list of follow-friend rows. */
    fun setData(model: Any) {
        b((model as? List<*>)?.filterIsInstance<FollowFriendAdapter.FriendItem>()?.toList() ?: emptyList<Any>())
        notifyDataSetChanged()
    }
}
