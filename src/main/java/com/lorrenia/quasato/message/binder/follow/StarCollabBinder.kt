/*
 * Binds a StarCollabModel into a row with an action button that is set to JOIN on each bind. The
 * row tag holds the recording id for opening the recording, the avatar tag holds the first user's
 * id for the profile, and the button tag holds the whole model for the follow request.
 */
package com.lorrenia.quasato.message.binder.follow

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ButtonMessageAdapter
import com.lorrenia.quasato.message.holder.MessageButtonHolder
import com.lorrenia.quasato.message.model.follow.StarCollabModel
import com.lorrenia.quasato.message.util.MessageRouter

class StarCollabBinder(listener: MessageListAdapter.MessageActionListener?) : ButtonMessageAdapter<MessageButtonHolder, StarCollabModel>(listener) {
    override fun bindData(holder: MessageButtonHolder, model: StarCollabModel) {
        super.bindData(holder, model)
        holder.itemView.tag = model.recordingId
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
        holder.tvButton.tag = model
        holder.setState(MessageButtonHolder.ButtonState.JOIN)
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val recordingId = v.tag as? String ?: return
        MessageRouter.openRecording(v.context, recordingId)
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val userId = v.tag as? String ?: return
        MessageRouter.openProfile(v.context, userId)
    }

    override fun onButtonClick(holder: MessageButtonHolder) {
        // The model is read from the button's tag rather than kept in a field, so a reused holder
        // requests a follow for the model it currently shows.
        val model = holder.tvButton.tag as? StarCollabModel ?: return
        actionHandler?.onRequestFollow(model.type, model.recordingId)
    }
}
