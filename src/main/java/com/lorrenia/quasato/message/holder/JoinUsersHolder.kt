/*
 * Holds the views for a joined-users row: three avatar views, a fourth avatar view bound to
 * join_user_more, and a count text. Each view is bound by resource id through the bindView
 * delegate, and the holder has no logic of its own.
 */
package com.lorrenia.quasato.message.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

/**
 * 加入用户头像及人数 ViewHolder
 *
 */
class JoinUsersHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val joinUser1: AvatarView by bindView(R.id.join_user1)
    val joinUser2: AvatarView by bindView(R.id.join_user2)
    val joinUser3: AvatarView by bindView(R.id.join_user3)
    /**
     * Typed as AvatarView like the three user slots, but bound to the join_user_more id rather
     * than a numbered one.
     */
    val imageMore: AvatarView by bindView(R.id.join_user_more)
    val joinUserNum: TextView by bindView(R.id.join_user_num)
}
