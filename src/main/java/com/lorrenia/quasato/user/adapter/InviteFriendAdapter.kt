/*
 * An adapter for invite suggestions. Each row shows a username, a text avatar built from that same
 * name, an optional mutual-count line and a gray invite button. The button reports the row's user
 * id to InviteFriendListener.
 */
package com.lorrenia.quasato.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.view.SMTextAvatarImageView

class InviteFriendAdapter : com.quavarex.lego.d<InviteFriendAdapter.InviteFriendViewHolder, InviteFriendAdapter.InviteFriendModel>() {


    @JvmField
    var listener: InviteFriendListener? = null

    override fun a(parent: ViewGroup): InviteFriendViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_invite_friend, parent, false)
        return InviteFriendViewHolder(view)
    }

    override fun a(holder: InviteFriendViewHolder, model: InviteFriendModel) {
        holder.username.text = model.username

        holder.btnInvite.style = QuasaToButton.Style.gray
        // A new click listener is set on every bind, so a recycled button reports the model now
        // bound to it; a null userId is sent as an empty string.
        holder.btnInvite.listener = object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                listener?.onInviteClick(model.userId ?: "")
            }
        }
        holder.avatar.text = model.username

        // A count of 0 sets the line to GONE, which keeps a recycled row from showing the previous
        // user's count. Any other value, such as 3, is formatted into the recommendation string.
        if (model.mutualCount != 0) {
            holder.reason.visibility = View.VISIBLE
            holder.reason.text = ResourceUtils.getString(R.string.signup_recommend_people_subtitle, model.mutualCount)
        } else {
            holder.reason.visibility = View.GONE
        }


    }


    class InviteFriendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: SMTextAvatarImageView by bindView(R.id.img_avatar)

        val username: TextView by bindView(R.id.tv_username)

        val reason: TextView by bindView(R.id.tv_recommend_reason)

        val btnInvite: QuasaToButton by bindView(R.id.btn_follower_follow)
    }

    class InviteFriendModel {
        @JvmField
        var username: String = ""
        @JvmField
        var mutualCount: Int = 0
        @JvmField
        var userId: String? = null
    }

    interface InviteFriendListener {
        fun onInviteClick(userId: String)
    }
}
