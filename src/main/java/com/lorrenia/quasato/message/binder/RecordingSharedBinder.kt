/*
 * Binds a message about a shared recording. The row tag holds the recording id and the avatar tag
 * holds the id of the user at index 0. A row tap passes the recording id to the listener's
 * onRemoveMessage, and an avatar tap opens that user's profile.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.me.RecordingSharedModel

class RecordingSharedBinder(private val listener: MessageListAdapter.MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, RecordingSharedModel>() {

    override fun bindData(holder: MessageImageHolder, model: RecordingSharedModel) {
        super.bindData(holder, model)
        holder.itemView.tag = model.recordingId
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        (v.tag as? String)?.let {
            listener?.onRemoveMessage(it)
        }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        (v.tag as? String)?.let {
            MessageRouter.openUserProfile(v.context, it)
        }
    }
}
