/*
 * Creates a family-invitation card holder from item_family_invite_info and fills it from a
 * FamilyInviteInfoBean. The join button reports the bound bean to the optional listener.
 */
package com.lorrenia.chatlib.invite

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.bean.FamilyInviteInfoBean
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ext.bindView
import com.quavarex.lego.d_2

/** The family that an invitation invites to (its cover, name and slogan), with its join button. */
class FamilyInviteInfoAdapter(private val listener: FamilyInviteInfoListener?) :
    d_2<FamilyInviteInfoAdapter.Holder, FamilyInviteInfoBean>() {

    interface FamilyInviteInfoListener {
        fun onJoinFamily(model: FamilyInviteInfoBean)
    }

    override fun a(parent: ViewGroup): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_family_invite_info, parent, false))

    /**
     * A null family passes null to the cover and the texts. The click listener is replaced on each
     * bind, so a recycled card reports the bean bound to it last.
     */
    override fun a(holder: Holder, model: FamilyInviteInfoBean) {
        holder.cover.load(model.family?.coverUrl)
        holder.name.text = model.family?.name
        holder.slogan.text = model.family?.slogan
        // With no listener, the tap does nothing.
        holder.join.setOnClickListener { listener?.onJoinFamily(model) }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: AvatarView by bindView(R.id.iv_family_cover)
        val name: TextView by bindView(R.id.tv_family_name)
        val slogan: TextView by bindView(R.id.tv_family_slogan)
        val join: TextView by bindView(R.id.tv_join)
    }
}
