/*
 * Binds a recording-based message row, with the first user's id on the avatar and the recording id
 * on the row. A row click forwards the recording id to the listener's onRemoveMessage. An avatar
 * click opens the tagged user's profile through MessageRouter.
 */
package com.lorrenia.quasato.message.binder.follow

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.follow.LikeRecordImageModel

/**
 * 点赞作品
 */
class LikeRecordImageBinder(private val listener: MessageListAdapter.MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, LikeRecordImageModel>() {
    override fun bindData(holder: MessageImageHolder, model: LikeRecordImageModel) {
        super.bindData(holder, model)
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
        // Each bind writes the tags again, so a recycled holder never keeps ids from a previous
        // model.
        holder.itemView.tag = model.recordingId
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val tag = v.tag as? String
        // The value named uid here is the recording id taken from the row tag.
        tag?.let { uid -> listener?.onRemoveMessage(uid) }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val tag = v.tag as? String
        tag?.let { uid -> MessageRouter.openUserProfile(v.context, uid) }
    }
}
