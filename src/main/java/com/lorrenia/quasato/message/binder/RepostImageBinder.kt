/*
 * Binds a RepostImageModel into a tweet-style image row and adds only avatar handling: the first
 * user's id becomes the avatar's tag, and an avatar tap opens that profile. Row taps are left to
 * the parent adapter.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter2.TweetImageMessageAdapter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.me.RepostImageModel
import com.lorrenia.quasato.message.util.MessageRouter

class RepostImageBinder() : TweetImageMessageAdapter<MessageImageHolder, RepostImageModel>() {
    override fun bindData(holder: MessageImageHolder, model: RepostImageModel) {
        super.bindData(holder, model)
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
    }


    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val userId = v.tag as? String ?: return
        MessageRouter.openProfile(v.context, userId)
    }
}
