/*
 * Binds online user rows: nickname with its user-specific color, avatar, and tail-light role tags,
 * with taps forwarded to the dialog's click listener. Views are inflated from a fixed row layout
 * and resolved by id through bindView delegates in the holder.
 */
package com.lorrenia.quasato.online.userlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quavarex.lego.d_2
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.common.view.shimmer.LinearGradientTextView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.general.view.taillight.TailLightView
import com.lorrenia.quasato.online.party.MemberRoleTags
import com.lorrenia.quasato.online.party.setUserAvatar
import com.lorrenia.quasato.online.party.setUserNameColor
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.userlist2.OnlineUserListDialog
import com.lorrenia.quasato.onlinelib.R

class OnlineUserListAdapter(@JvmField val listener: OnlineUserListDialog.UserClickListener) : d_2<OnlineUserListAdapter.UserViewHolder, UserInfo>() {

    override fun a(viewGroup: ViewGroup): OnlineUserListAdapter.UserViewHolder {
        val inflate = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_online_user_list, viewGroup, false)
        return OnlineUserListAdapter.UserViewHolder(inflate)
    }

    /**
     * Every bind sets the name, color, avatar and tail lights again, so a recycled row shows
     * nothing from the user it held before.
     */
    override fun a(viewHolder: OnlineUserListAdapter.UserViewHolder, user: UserInfo) {
        viewHolder.tvName.text = user.nickName
        viewHolder.tvName.setUserNameColor(user)
        viewHolder.civAvatar.setUserAvatar(user, true)
        viewHolder.tailLightView.setTailLights(MemberRoleTags.getUserTailLights(user))
        // The listener is replaced on every bind, so a tap on a recycled row reports the user
        // currently bound to it rather than an earlier one.
        viewHolder.itemView.setOnClickListener {
            listener.onUserClick(user)
        }
    }


    /**
     * Each view is looked up by id through a bindView delegate; the ids must exist in the
     * item_online_user_list layout.
     */
    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rootView by bindView<View>(R.id.root_view)
        val tvName by bindView<LinearGradientTextView>(R.id.tv_name)
        val civAvatar by bindView<BadgeAvatarView>(R.id.civ_avatar)
        val tailLightView by bindView<TailLightView>(R.id.tail_light_view)
    }


}
