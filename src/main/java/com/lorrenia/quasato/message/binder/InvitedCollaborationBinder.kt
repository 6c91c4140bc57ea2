/*
 * Binds a collaboration-invite row with a button through ButtonMessageAdapter, which also receives
 * the listener. bindData stores the recording id on the row, the first user's id on the avatar and
 * the whole model on the button. Each click handler reads its value back from those tags. The
 * button is reset to JOIN on each bind.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ButtonMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageButtonHolder
import com.lorrenia.quasato.message.model.me.InvitedCollaborationModel

class InvitedCollaborationBinder(private val listener: MessageListAdapter.MessageActionListener?) : ButtonMessageAdapter<MessageButtonHolder, InvitedCollaborationModel>(listener) {
    override fun bindData(holder: MessageButtonHolder, model: InvitedCollaborationModel) {
        super.bindData(holder, model)
        holder.itemView.tag = model.recordingId
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
        // The button handler gets only the holder, so the whole model rides on the button's tag to
        // supply type and recordingId later.
        holder.tvButton.tag = model
        // Reset on every bind because a recycled holder may still show a state left from another
        // row.
        holder.setState(MessageButtonHolder.ButtonState.JOIN)
    }

    override fun onButtonClick(holder: MessageButtonHolder) {
        // The safe cast makes a missing or foreign tag end the click silently. actionHandler comes
        // from the base class and may be null.
        val model = holder.tvButton.tag as? InvitedCollaborationModel
        if (model != null) {
            actionHandler?.onRequestFollow(model.type, model.recordingId)
        }
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val recordingId = v.tag
        // Any tag that is not a String, null included, skips the listener call.
        if (recordingId is String) {
            listener?.onRemoveMessage(recordingId)
        }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val userId = v.tag
        // A null tag fails this check when the model has no first user, so the click only runs the
        // base handler.
        if (userId is String) {
            MessageRouter.openProfile(v.context, userId)
        }
    }
}
