/*
 * Binds a voter-start message row: bindData writes the action URL to the row view's tag and the
 * user avatar to the avatar's tag. Each click handler reads its view's tag back after the base
 * handling runs.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.me.AskVoterStartModel

class AskVoterStartBinder(private val listener: MessageListAdapter.MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, AskVoterStartModel>() {

    override fun bindData(holder: MessageImageHolder, model: AskVoterStartModel) {
        super.bindData(holder, model)
        holder.itemView.tag = model.actionUrl
        holder.avatarImg.tag = model.userAvatar
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        (v.tag as? String)?.let {
            listener?.onOpenProfile(it)
        }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        (v.tag as? String)?.let { MessageRouter.openProfile(v.context, it) }
    }
}
