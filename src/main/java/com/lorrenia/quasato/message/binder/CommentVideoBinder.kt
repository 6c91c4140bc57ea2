/*
 * Binds a comment-video row through TweetImageMessageAdapter with an image holder, and keeps the
 * first user's id on the avatar so a tap on it opens that profile.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter2.TweetImageMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.me.CommentVideoModel

class CommentVideoBinder : TweetImageMessageAdapter<MessageImageHolder, CommentVideoModel>() {
    override fun bindData(holder: MessageImageHolder, model: CommentVideoModel) {
        super.bindData(holder, model)
        // Overwritten on each bind, even with null, which stops a reused holder from keeping
        // another row's user id.
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val userId = v.tag
        if (userId is String) {
            MessageRouter.openProfile(v.context, userId)
        }
    }
}
