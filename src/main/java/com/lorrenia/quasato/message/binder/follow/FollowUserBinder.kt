/*
 * Binds a message row on the shared empty-type layout. The first user's id is set as the tag on
 * both the row and the avatar. A row click opens the user through openUserWithType with type 2,
 * and an avatar click opens the profile. Both handlers ignore tags that are not Strings.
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
import com.lorrenia.quasato.message.model.follow.FollowUserModel

/**
 * 关注用户
 */
class FollowUserBinder : BaseMessageAdapter<MessageEmptyHolder, FollowUserModel>() {

    /**
     * Inflated without attaching to the parent; the parent is used only to supply layout params.
     */
    override fun newHolder(parent: ViewGroup): MessageEmptyHolder =
        MessageEmptyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_type_nothing, parent, false))

    override fun bindData(holder: MessageEmptyHolder, model: FollowUserModel) {
        super.bindData(holder, model)
        holder.itemView.tag = model.userModels.getOrNullAt(0)?.userId
        // With no first user model, both tags are null and neither click does anything.
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val tag = v.tag as? String
        // The row and avatar handlers read the same id but open different routes.
        tag?.let { uid -> MessageRouter.openUserWithType(v.context, uid, 2) }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val tag = v.tag as? String
        tag?.let { uid -> MessageRouter.openUserProfile(v.context, uid) }
    }
}
