/*
 * Binds a recording-based message row by storing ids in view tags for the click handlers to read.
 * The avatar holds the first user's id and the row holds the recording id. A row click sends the
 * recording id to the listener's onRemoveMessage, and an avatar click opens the tagged user's
 * profile.
 */
package com.lorrenia.quasato.message.binder.follow

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.follow.EnterBestSoloModel

/**
 * 参加最优秀独唱
 */
class EnterBestSoloBinder(private val listener: MessageListAdapter.MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, EnterBestSoloModel>() {
    override fun bindData(holder: MessageImageHolder, model: EnterBestSoloModel) {
        super.bindData(holder, model)
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
        // Row and avatar carry different ids, so the two click handlers act on different things.
        holder.itemView.tag = model.recordingId
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val tag = v.tag as? String
        // The listener is nullable; without one, a row click does nothing beyond the base
        // handling.
        tag?.let { uid -> listener?.onRemoveMessage(uid) }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val tag = v.tag as? String
        tag?.let { uid -> MessageRouter.openUserProfile(v.context, uid) }
    }
}
