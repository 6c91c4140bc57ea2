/*
 * Binds a message row built on the shared empty-type layout, with the first user's id stored on
 * both the row and the avatar. A row click opens that user through openUserWithType with a type
 * argument of 2, while an avatar click opens the same user's profile. Clicks with no String tag do
 * nothing.
 */
package com.lorrenia.quasato.message.binder.follow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.adapter2.BaseMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageEmptyHolder
import com.lorrenia.quasato.message.model.follow.EnterGiftRankingModel

/**
 * 进入礼物排行榜
 */
class EnterGiftRankingBinder : BaseMessageAdapter<MessageEmptyHolder, EnterGiftRankingModel>() {

    /**
     * Inflates with attachToRoot false, so the parent supplies layout params while attaching the
     * row is left to the caller.
     */
    override fun newHolder(parent: ViewGroup): MessageEmptyHolder =
        MessageEmptyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_type_nothing, parent, false))

    override fun bindData(holder: MessageEmptyHolder, model: EnterGiftRankingModel) {
        super.bindData(holder, model)
        // Both tags hold the same id, so the row click and the avatar click act on one user and
        // differ only in the route they open.
        holder.itemView.tag = model.userModels.getOrNullAt(0)?.userId
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val tag = v.tag as? String
        // A null or non-String tag turns the click into a no-op.
        tag?.let { uid -> MessageRouter.openUserWithType(v.context, uid, 2) }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val tag = v.tag as? String
        tag?.let { uid -> MessageRouter.openUserProfile(v.context, uid) }
    }
}
