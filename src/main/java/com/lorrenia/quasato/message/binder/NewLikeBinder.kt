/*
 * Binds a like message to an image holder. The row's tag is the recording id and the avatar's tag
 * is the first user's id. Tapping the row passes the recording id to listener.onRemoveMessage
 * rather than opening a screen, while tapping the avatar opens that user's profile.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter.MessageListAdapter.MessageActionListener
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.me.NewLikeModel

class NewLikeBinder(private val listener: MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, NewLikeModel>() {
    override fun bindData(holder: MessageImageHolder, model: NewLikeModel) {
        super.bindData(holder, model)
        holder.itemView.tag = model.recordingId
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        // A null recordingId or a missing listener makes the row tap do nothing.
        val tag = v.tag
        (tag as? String)?.let {
            listener?.onRemoveMessage(it)
        }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val tag = v.tag
        (tag as? String)?.let {
            MessageRouter.openUserProfile(v.context, it)
        }
    }
}
