/*
 * Binds a single received-gift message to an image holder in the same way as the like-message
 * binder. The avatar tag holds the first user's id for opening that profile. The row tag holds the
 * recording id, which a row tap hands to listener.onRemoveMessage.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter.MessageListAdapter.MessageActionListener
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.me.ReceiveGiftModel

class ReceiveGiftBinder(private val listener: MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, ReceiveGiftModel>() {
    override fun bindData(holder: MessageImageHolder, model: ReceiveGiftModel) {
        super.bindData(holder, model)
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
        holder.itemView.tag = model.recordingId
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        // Nothing happens when recordingId is null or no listener was given.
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
