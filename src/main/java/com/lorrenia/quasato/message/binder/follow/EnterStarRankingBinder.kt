/*
 * Binds a message row on the shared empty-type layout, storing the first user's id on both the row
 * and the avatar. A row click opens that user through openUserWithTypes with type arguments 1 and
 * 2, and an avatar click opens the user's profile. If there is no first user, both tags are null
 * and both clicks do nothing.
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
import com.lorrenia.quasato.message.model.follow.EnterStarRankingModel

/**
 * 进入送星排行榜
 */
class EnterStarRankingBinder : BaseMessageAdapter<MessageEmptyHolder, EnterStarRankingModel>() {

    /**
     * attachToRoot is false: the parent only supplies layout params, and attaching the inflated
     * row is left to the caller.
     */
    override fun newHolder(parent: ViewGroup): MessageEmptyHolder =
            MessageEmptyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_type_nothing, parent, false))

    override fun bindData(holder: MessageEmptyHolder, model: EnterStarRankingModel) {
        super.bindData(holder, model)
        // The same lookup runs twice, so both tags always hold one and the same value.
        holder.itemView.tag = model.userModels.getOrNullAt(0)?.userId
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val tag = v.tag as? String
        // The call passes two type arguments, where the gift ranking and follow binders pass a
        // single 2 to openUserWithType.
        tag?.let { uid -> MessageRouter.openUserWithTypes(v.context, uid, 1, 2) }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val tag = v.tag as? String
        tag?.let { uid -> MessageRouter.openUserProfile(v.context, uid) }
    }
}
