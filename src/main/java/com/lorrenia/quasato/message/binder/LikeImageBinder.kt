/*
 * Binds a like-on-image row through TweetImageMessageAdapter. It puts the first user's id on the
 * avatar view, and an avatar tap reads that tag back to open the profile with MessageRouter.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter2.TweetImageMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.me.LikeImageModel

class LikeImageBinder : TweetImageMessageAdapter<MessageImageHolder, LikeImageModel>() {
    override fun bindData(holder: MessageImageHolder, model: LikeImageModel) {
        super.bindData(holder, model)
        // Assigned on every bind, even as null, so a recycled holder never keeps a stale user id.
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
