/*
 * Binds a friend-share-recording row through ImageMessageAdapter and uses view tags to carry ids
 * to the click handlers: the row view holds the recording id and the avatar holds the first user's
 * id. A row click hands the recording id to the optional listener, and an avatar click opens the
 * profile.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.me.FriendShareRecordingModel

class FriendShareRecordingBinder(private val listener: MessageListAdapter.MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, FriendShareRecordingModel>() {
    override fun bindData(holder: MessageImageHolder, model: FriendShareRecordingModel) {
        super.bindData(holder, model)
        // Both tags are set on every bind, null included, so recycled holders drop ids from
        // earlier rows.
        holder.itemView.tag = model.recordingId
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val recordingId = v.tag
        // No message is reported when the tag is not a String or the listener passed in is null.
        // This listener is kept here and not given to the base adapter.
        if (recordingId is String) {
            listener?.onRemoveMessage(recordingId)
        }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val userId = v.tag
        if (userId is String) {
            MessageRouter.openProfile(v.context, userId)
        }
    }
}
