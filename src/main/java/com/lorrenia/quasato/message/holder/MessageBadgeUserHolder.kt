/*
 * Holds one message list row's views: a badge-capable avatar, two UserNameView instances and a
 * time label, each bound by resource id via bindView. The class adds no behavior of its own.
 */
package com.lorrenia.quasato.message.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.view.UserNameView

class MessageBadgeUserHolder(view: View) : RecyclerView.ViewHolder(view) {

    val bav_avatar: BadgeAvatarView by bindView(R.id.bav_avatar)
    val unv_name: UserNameView by bindView(R.id.unv_name)
    /**
     * Same UserNameView type as unv_name but bound to a separate view id, so the two can be filled
     * independently.
     */
    val unv_badge: UserNameView by bindView(R.id.unv_badge)
    val tv_time: TextView by bindView(R.id.tv_time)
}
