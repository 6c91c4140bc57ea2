/*
 * Binds a vocal-pick message to an image holder, adding only avatar handling on top of the base
 * adapter. The first user's id is stored as the avatar tag, an avatar tap opens that profile, and
 * the tap is skipped when no id was stored.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.adapter2.TweetImageMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.me.PickVocalModel

class PickVocalBinder : TweetImageMessageAdapter<MessageImageHolder, PickVocalModel>() {
    override fun bindData(holder: MessageImageHolder, model: PickVocalModel) {
        super.bindData(holder, model)
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val tag = v.tag
        (tag as? String)?.let {
            MessageRouter.openUserProfile(v.context, it)
        }
    }
}
