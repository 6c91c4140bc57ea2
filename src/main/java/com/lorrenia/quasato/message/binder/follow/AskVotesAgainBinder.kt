/*
 * Binds a row of the same shape as the other recording-based binders. The avatar gets the first
 * user's id as its tag and the row gets the recording id. Row clicks pass that recording id to the
 * listener's onRemoveMessage, and avatar clicks route to the tagged user's profile.
 */
package com.lorrenia.quasato.message.binder.follow

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.follow.AskVotesAgainModel

/**
 * 被要求再次评分
 */
class AskVotesAgainBinder(private val listener: MessageListAdapter.MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, AskVotesAgainModel>() {
    override fun bindData(holder: MessageImageHolder, model: AskVotesAgainModel) {
        super.bindData(holder, model)
        // The tags are set after super.bindData, so they are the values the click handlers read
        // back from the views.
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
        holder.itemView.tag = model.recordingId
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val tag = v.tag as? String
        tag?.let { uid -> listener?.onRemoveMessage(uid) }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        // Only a String tag leads anywhere; a null tag means no profile is opened.
        val tag = v.tag as? String
        tag?.let { uid -> MessageRouter.openUserProfile(v.context, uid) }
    }
}
