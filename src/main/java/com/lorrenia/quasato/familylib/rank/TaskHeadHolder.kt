/*
 * Header row of the task list that inflates its layout against the parent without attaching it, as
 * RecyclerView expects. It lazily looks up the avatar, the user name and the silver, gold and
 * diamond amount views, each on first access, for the adapter to bind.
 */
package com.lorrenia.quasato.familylib.rank

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.user.view.UserNameView

class TaskHeadHolder(parentView: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parentView.context).inflate(R.layout.item_family_task_head, parentView, false)
) {
    val bavAvatar: BadgeAvatarView by lazy {
        itemView.findViewById<BadgeAvatarView>(R.id.bav_avatar)
    }
    val unvName: UserNameView by lazy {
        itemView.findViewById<UserNameView>(R.id.unv_name)
    }
    val tvMoneySilver: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_money_silver)
    }
    val tvMoneyGold: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_money_gold)
    }
    val tvMoneyDiamond: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_money_diamond)
    }
}
