/*
 * Renders one selectable user row with an avatar and verified badge, a stage name, an optional
 * recommend reason and a checkbox, and turns taps into ChatMemberCheckedEvent posts on RxBus.
 * Binding stores the Model as the row's view tag, where the shared row click listener reads it
 * back, and attaches a fresh checkbox listener that holds that Model. Neither listener writes to
 * the Model; they only post the id with the requested state.
 */
package com.lorrenia.chatlib.create

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.event.ChatMemberCheckedEvent
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.user.model.VerifiedInfoModel

class ChatUserIntroWithCheckComponent : d_2<ChatUserIntroWithCheckComponent.ViewHolder, ChatUserIntroWithCheckComponent.Model>() {

    /**
     * The row click listener is one shared object, so it finds the current Model through the view
     * tag instead of holding one.
     */
    override fun a(viewGroup: ViewGroup): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.chatlib_item_user_info_with_check, viewGroup, false)
        val vh = ViewHolder(v)
        vh.itemView.setOnClickListener(ItemClickListener)
        vh.imgAvatar.setBorder(R.color.chatlib_avatar_border_color, 0.5f)
        return vh
    }

    override fun a(holder: ViewHolder, model: Model) {
        val itemView = holder.itemView
        itemView.setTag(model)
        holder.imgAvatar.load(model.profileImage)
        holder.imgAvatar.setVerifiedType(model.verifiedInfo?.verifiedType)
        holder.tvStageName.text = model.stageName
        // A null or empty reason collapses the line with GONE, and the else branch restores
        // VISIBLE because a recycled view may have been hidden by an earlier bind.
        if (model.recommendReason.isNullOrEmpty()) {
            holder.tvReason.visibility = View.GONE
        } else {
            holder.tvReason.visibility = View.VISIBLE
            holder.tvReason.text = model.recommendReason
        }
        // The old listener holds the previous Model, so it is removed first. Say a holder is
        // rebound from an unchecked Model A to a checked Model B: setting isChecked to true would
        // fire A's listener, and since A.checked is false it would post an event for A.
        holder.checkbox.setOnCheckedChangeListener(null)
        holder.checkbox.isChecked = model.checked
        holder.checkbox.setOnCheckedChangeListener(CheckedChangeListener(model))
    }

    class Model {

        @JvmField
        var id: String? = null
        @JvmField
        var stageName: String? = null
        @JvmField
        var profileImage: String? = null
        @JvmField
        var recommendReason: String? = null
        @JvmField
        var verifiedInfo: VerifiedInfoModel? = null
        @JvmField
        var checked: Boolean = false

        companion object Factory {

            fun fromChatUser(bean: ChatUserBean): Model {
                return Model().apply {
                    this.profileImage = bean.profileImage
                    this.checked = false
                    this.stageName = bean.stageName
                    this.id = bean.id
                }
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imgAvatar: AvatarView by bindView(R.id.img_avatar)
        val tvStageName: TextView by bindView(R.id.tv_name)
        val tvReason: TextView by bindView(R.id.tv_recommend_reason)
        val checkbox: CheckBox by bindView(R.id.checkbox)

    }

    private object ItemClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // A row tap asks for the opposite of the bound state, so a Model with checked false
            // posts (id, true), and a row without an id posts nothing.
            val tag = v?.tag as? Model ?: return
            val id = tag.id
            if (!id.isNullOrEmpty()) {
                RxBus.getInstance().post(ChatMemberCheckedEvent(id, !tag.checked))
            }
        }
    }

    private class CheckedChangeListener(private val model: Model) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // Posts only when the new state differs from the bound Model's checked value.
            if (model.checked != isChecked) {
                val id = model.id
                if (!id.isNullOrEmpty()) {
                    RxBus.getInstance().post(ChatMemberCheckedEvent(id, isChecked))
                }
            }
        }
    }
}
