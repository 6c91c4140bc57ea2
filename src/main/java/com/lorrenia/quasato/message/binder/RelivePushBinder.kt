/*
 * Binds a RelivePushModel into an image message row, tagging the row with its recording id and the
 * avatar with the first listed user's id. A row tap asks the listener to remove the message with
 * that recording id, and an avatar tap opens that user's profile.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.me.RelivePushModel
import com.lorrenia.quasato.message.util.MessageRouter

class RelivePushBinder(private val listener: MessageListAdapter.MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, RelivePushModel>() {
    override fun bindData(holder: MessageImageHolder, model: RelivePushModel) {
        super.bindData(holder, model)
        holder.itemView.tag = model.recordingId
        // With no first user the tag becomes null, and the avatar click then returns without
        // opening anything.
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val recordingId = v.tag as? String ?: return
        listener?.onRemoveMessage(recordingId)
    }


    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val userId = v.tag as? String ?: return
        MessageRouter.openProfile(v.context, userId)
    }
}
