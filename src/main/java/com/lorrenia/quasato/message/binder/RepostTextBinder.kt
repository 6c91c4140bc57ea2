/*
 * Binds a repost-of-text message row using an empty holder on the tweet adapter, and makes the
 * avatar open the profile of the first user in the model's list.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter2.TweetMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageEmptyHolder
import com.lorrenia.quasato.message.model.me.RepostTextModel

class RepostTextBinder : TweetMessageAdapter<MessageEmptyHolder, RepostTextModel>() {

    override fun bindData(holder: MessageEmptyHolder, model: RepostTextModel) {
        super.bindData(holder, model)
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        (v.tag as? String)?.let { MessageRouter.openProfile(v.context, it) }
    }
}
