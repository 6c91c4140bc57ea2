/*
 * Binds a like-on-text row through TweetMessageAdapter. It tags the avatar with the first user's
 * id, which the avatar click handler reads back to open that user's profile.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter2.TweetMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageEmptyHolder
import com.lorrenia.quasato.message.model.me.LikeTextModel

class LikeTextBinder : TweetMessageAdapter<MessageEmptyHolder, LikeTextModel>() {
    override fun bindData(holder: MessageEmptyHolder, model: LikeTextModel) {
        super.bindData(holder, model)
        // Always written, even with null, so holder reuse cannot leak another row's id into the
        // click.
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
