/*
 * Binds a comment-text row through TweetMessageAdapter, then tags the avatar with the first user's
 * id so that an avatar tap can route to that user's profile via MessageRouter.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter2.TweetMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageEmptyHolder
import com.lorrenia.quasato.message.model.me.CommentTextModel

class CommentTextBinder : TweetMessageAdapter<MessageEmptyHolder, CommentTextModel>() {
    override fun bindData(holder: MessageEmptyHolder, model: CommentTextModel) {
        super.bindData(holder, model)
        // Written on every bind, null included, so a recycled holder cannot carry a previous row's
        // id into this row.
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
