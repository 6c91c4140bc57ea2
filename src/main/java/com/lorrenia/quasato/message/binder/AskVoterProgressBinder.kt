/*
 * Binds an AskVoterProgressModel into an image message row. bindData keeps the action URL on the
 * row and the user avatar value on the avatar image as view tags. The click handlers read those
 * tags back to open a profile through the listener or MessageRouter.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.me.AskVoterProgressModel
import com.lorrenia.quasato.message.util.MessageRouter

class AskVoterProgressBinder(private val listener: MessageListAdapter.MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, AskVoterProgressModel>() {
    override fun bindData(holder: MessageImageHolder, model: AskVoterProgressModel) {
        super.bindData(holder, model)
        holder.itemView.tag = model.actionUrl
        holder.avatarImg.tag = model.userAvatar
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        // A missing or non-String tag ends the click here, so nothing opens.
        val actionUrl = v.tag as? String ?: return
        listener?.onOpenProfile(actionUrl)
    }


    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val userAvatar = v.tag as? String ?: return
        MessageRouter.openProfile(v.context, userAvatar)
    }
}
