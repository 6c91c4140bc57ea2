/*
 * Looks up the row's child views once by id; each may be null when the inflated layout lacks that
 * id. The binder also stores the bound SearchUser in user.
 */
package com.lorrenia.quasato.search.adapter

import android.view.View
import android.widget.TextView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.SearchUser
import com.lorrenia.quasato.user.view.UserNameView

class SearchUserViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
    var user: SearchUser? = null
    val avatarView: AvatarView? = itemView.findViewById(R.id.iv_icon)
    val nameView: UserNameView? = itemView.findViewById(R.id.tv_name)
    val sidView: TextView? = itemView.findViewById(R.id.tv_sid)
    val typeView: TextView? = itemView.findViewById(R.id.tv_type)
    val followButton: QuasaToButton? = itemView.findViewById(R.id.btn_follow)
}
