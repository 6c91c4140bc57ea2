/*
 * Binds a message row that carries a recording id and a list of users. The row view is tagged with
 * the recording id and the avatar with the first user's id. A row click hands the recording id to
 * the listener's onRemoveMessage, and an avatar click opens that user's profile through
 * MessageRouter.
 */
package com.lorrenia.quasato.message.binder.follow

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.follow.AskFollowerVotesModel

/**
 * 通知被要求评分
 */
class AskFollowerVotesBinder(private val listener: MessageListAdapter.MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, AskFollowerVotesModel>() {
    override fun bindData(holder: MessageImageHolder, model: AskFollowerVotesModel) {
        super.bindData(holder, model)
        holder.itemView.tag = model.recordingId
        // When getOrNullAt gives no user model, the avatar tag becomes null and avatar clicks do
        // nothing.
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        // A null or non-String tag makes the safe cast yield null, so the click is dropped; a null
        // listener drops it too.
        val tag = v.tag as? String
        tag?.let { uid -> listener?.onRemoveMessage(uid) }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val tag = v.tag as? String
        tag?.let { uid -> MessageRouter.openUserProfile(v.context, uid) }
    }
}
