/*
 * Binds a comment-repost message row on top of TweetMessageAdapter and keeps the first user's id
 * on the avatar view, where the avatar click handler reads it back to open that profile.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter2.TweetMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageEmptyHolder
import com.lorrenia.quasato.message.model.me.CommentRepostModel

class CommentRepostBinder : TweetMessageAdapter<MessageEmptyHolder, CommentRepostModel>() {
    override fun bindData(holder: MessageEmptyHolder, model: CommentRepostModel) {
        super.bindData(holder, model)
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val userId = v.tag
        // A null tag fails this check, so the click then does only the base handling; it is null
        // when getOrNullAt returns nothing.
        if (userId is String) {
            MessageRouter.openProfile(v.context, userId)
        }
    }
}
