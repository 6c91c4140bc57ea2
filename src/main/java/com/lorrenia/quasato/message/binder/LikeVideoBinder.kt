/*
 * Binds a like-on-video row through TweetImageMessageAdapter, leaving the first user's id on the
 * avatar view so that tapping the avatar opens that profile through MessageRouter.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter2.TweetImageMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.me.LikeVideoModel

class LikeVideoBinder : TweetImageMessageAdapter<MessageImageHolder, LikeVideoModel>() {
    override fun bindData(holder: MessageImageHolder, model: LikeVideoModel) {
        super.bindData(holder, model)
        // Overwritten on each bind, even with null, so a recycled holder never opens an earlier
        // row's profile.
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
