/*
 * Binds an aggregated follow message to an empty-style holder inflated from
 * item_message_type_nothing. bindData stores the first user's id as the avatar's tag so that an
 * avatar tap can open that user's profile. Tapping the row itself always opens the followers list
 * instead of a single user.
 */
package com.lorrenia.quasato.message.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.adapter2.BaseMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageEmptyHolder
import com.lorrenia.quasato.message.model.me.MultiFollowAggregationModel

class MultiFollowAggregationBinder : BaseMessageAdapter<MessageEmptyHolder, MultiFollowAggregationModel>() {

    override fun newHolder(parent: ViewGroup): MessageEmptyHolder = MessageEmptyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_type_nothing, parent, false))

    override fun bindData(holder: MessageEmptyHolder, model: MultiFollowAggregationModel) {
        super.bindData(holder, model)
        // When there is no first user, the tag becomes null and an avatar tap then does nothing.
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        MessageRouter.openFollowersList(v.context)
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        // Only a String tag counts as a user id, so a null or other tag makes the tap a no-op.
        val tag = v.tag
        (tag as? String)?.let {
            MessageRouter.openUserProfile(v.context, it)
        }
    }
}
