/*
 * Binds a record-comment message row. After the base binding, the recording id goes on the row and
 * the first user's id on the avatar, and each click handler later reads its tag back. A row tap
 * passes the recording id to onRemoveMessage, and an avatar tap opens that profile.
 */
package com.lorrenia.quasato.message.binder.follow

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter.MessageListAdapter.MessageActionListener
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.follow.PostRecordCommentModel

/**
 * [com.lorrenia.quasato.message.model.follow.PostRecordCommentModel] 的binder
 */
class PostRecordCommentBinder(private val listener: MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, PostRecordCommentModel>() {
    override fun bindData(holder: MessageImageHolder, model: PostRecordCommentModel) {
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
