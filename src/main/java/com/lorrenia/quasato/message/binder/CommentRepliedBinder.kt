/*
 * Binds a comment-replied message row the same way as the praised row: the recording id goes on
 * the row view's tag, the first user's id goes on the avatar's tag, and clicks read them back.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.me.CommentRepliedModel

class CommentRepliedBinder(private val listener: MessageListAdapter.MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, CommentRepliedModel>() {

    override fun bindData(holder: MessageImageHolder, model: CommentRepliedModel) {
        super.bindData(holder, model)
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
        holder.itemView.tag = model.recordingId
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        (v.tag as? String)?.let {
            listener?.onRemoveMessage(it)
        }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        (v.tag as? String)?.let { MessageRouter.openProfile(v.context, it) }
    }
}
