/*
 * Binds a RepostRepostModel into a tweet-style row that has no image holder. Beyond the parent's
 * binding, it tags the avatar with the first user's id so an avatar tap can open that profile.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter2.TweetMessageAdapter
import com.lorrenia.quasato.message.holder.MessageEmptyHolder
import com.lorrenia.quasato.message.model.me.RepostRepostModel
import com.lorrenia.quasato.message.util.MessageRouter

class RepostRepostBinder() : TweetMessageAdapter<MessageEmptyHolder, RepostRepostModel>() {
    override fun bindData(holder: MessageEmptyHolder, model: RepostRepostModel) {
        super.bindData(holder, model)
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
    }


    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        // A null tag, as when the model lists no users, skips the navigation.
        val userId = v.tag as? String ?: return
        MessageRouter.openProfile(v.context, userId)
    }
}
