/*
 * Renders family invite entries as list rows. The first `a` inflates a row and builds a holder
 * whose views are bound by id. The second `a` fills that holder from one FamilyInviteInfoBean.
 * Each bound row keeps its bean as the view tag and forwards taps to the optional listener;
 * nothing is reported when the listener is null.
 */
package com.lorrenia.chatlib.invite

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.bean.FamilyInviteInfoBean
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.date.TimeFormatter
import java.util.concurrent.TimeUnit

class FamilyInviteAdapter(private val listener: FamilyInviteListener?) : d_2<FamilyInviteAdapter.FamilyInviteViewHolder, FamilyInviteInfoBean>() {

    /**
     * Inflates without attaching to the parent, so the RecyclerView attaches the row itself; the
     * avatar border is set once per holder here rather than on every bind.
     */
    override fun a(viewGroup: ViewGroup): FamilyInviteViewHolder {
        val itemView =
                LayoutInflater.from(viewGroup.context).inflate(R.layout.item_family_invite, viewGroup, false)
        return FamilyInviteViewHolder(itemView).apply {
            userIcon.setBorder(R.color.chatlib_avatar_border_color, 0.5F)
        }
    }

    override fun a(viewHolder: FamilyInviteViewHolder, model: FamilyInviteInfoBean) {
        viewHolder.itemView.tag = model
        // A null user, a null avatar or an empty avatar string all fall back to the bundled
        // default drawable.
        if (model.user?.avatar.isNullOrEmpty()) {
            viewHolder.userIcon.loadImage(R.drawable.user_avatar_default)
        } else {
            viewHolder.userIcon.load(model.user?.avatar)
        }
        viewHolder.msgDot.visibility = if (model.isRead == true) View.GONE else View.VISIBLE
        viewHolder.userName.text = model.user?.name
        viewHolder.lastTime.text =
                TimeFormatter.format(model.createTime ?: 0L, TimeUnit.SECONDS)
        // Server text wins; defaultText is shown only when text is null, not when it is an empty
        // string.
        viewHolder.lastMsg.text = model.text ?: model.defaultText
        if (model.isRead == true) {
            viewHolder.msgDot.visibility = View.GONE
        } else {
            viewHolder.msgDot.visibility = View.VISIBLE
        }
        // The click listener is reassigned on every bind because a recycled holder may now show a
        // different model.
        viewHolder.itemView.setOnClickListener {
            listener?.onInviteSelected(model)
        }
    }

    class FamilyInviteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val userIcon: AvatarView by bindView(R.id.conversation_user_icon)
            val userName: TextView by bindView(R.id.conversation_user_name)
            val lastTime: TextView by bindView(R.id.conversation_last_time)
            val lastMsg: TextView by bindView(R.id.conversation_last_msg)
            val msgDot: View by bindView(R.id.conversation_msg_dot)

            init {
                msgDot.visibility = View.VISIBLE
            }
    }
}
