/*
 * Binds a like-on-repost row through TweetMessageAdapter with an empty holder. The first user's id
 * is stored on the avatar, and a tap on the avatar turns it into a profile route.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter2.TweetMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageEmptyHolder
import com.lorrenia.quasato.message.model.me.LikeRepostModel

class LikeRepostBinder : TweetMessageAdapter<MessageEmptyHolder, LikeRepostModel>() {
    override fun bindData(holder: MessageEmptyHolder, model: LikeRepostModel) {
        super.bindData(holder, model)
        // Set on each bind including null, which clears any id a reused holder carried from
        // another row.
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
