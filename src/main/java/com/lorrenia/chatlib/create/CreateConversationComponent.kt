/*
 * Renders a selectable user row for building a conversation and reports selection changes as
 * CreateConversationCheckedEvent posts on RxBus. A row tap flips the checkbox, and the checkbox
 * listener attached at bind posts the id with the new state, so taps on the row and on the
 * checkbox follow one path. Models marked disabled get a disabled checkbox, and taps on their rows
 * are ignored.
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
import com.lorrenia.chatlib.event.CreateConversationCheckedEvent
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.model.VerifiedInfoModel

class CreateConversationComponent : d_2<CreateConversationComponent.ViewHolder, CreateConversationComponent.Model>() {

    override fun a(viewGroup: ViewGroup): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.chatlib_item_user_info_with_check, viewGroup, false)
        val vh = ViewHolder(v)
        // The click listener keeps this holder so it can reach the checkbox, and it reads the
        // Model from the view tag set in bind.
        vh.itemView.setOnClickListener(ItemClickListener(vh))
        return vh
    }

    override fun a(holder: ViewHolder, model: Model) {
        val itemView = holder.itemView
        itemView.setTag(model)
        holder.imgAvatar.load(model.profileImage)
        holder.imgAvatar.setVerifiedType(model.verifiedInfo?.verifiedType)
        holder.tvStageName.text = model.stageName
        if (model.recommendReason.isNullOrEmpty()) {
            holder.tvReason.visibility = View.GONE
        } else {
            holder.tvReason.visibility = View.VISIBLE
            holder.tvReason.text = model.recommendReason
        }
        // Removing the listener before setting isChecked stops the previous Model's listener from
        // firing, and from posting an event, when a recycled holder moves between checked and
        // unchecked rows.
        holder.checkbox.setOnCheckedChangeListener(null)
        holder.checkbox.isChecked = model.checked
        // Disabling blocks only direct checkbox taps, so ItemClickListener guards the row tap path
        // separately.
        holder.checkbox.isEnabled = !model.disabled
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
        @JvmField
        var disabled: Boolean = false

        /**
         * Both factories leave checked and disabled false and recommendReason null, so a new row
         * starts unchecked and enabled, with no reason line.
         */
        companion object Factory {

            fun fromChatUser(bean: ChatUserBean): Model {
                return Model().apply {
                    this.profileImage = bean.profileImage
                    this.checked = false
                    this.stageName = bean.stageName
                    this.id = bean.id
                    this.verifiedInfo = bean.verifiedInfo
                }
            }

            fun fromUserModel(userModel: UserModel): Model {
                return Model().apply {
                    this.profileImage = userModel.avatar
                    this.checked = false
                    this.stageName = userModel.stageName
                    this.id = userModel.userID
                    this.verifiedInfo = userModel.verifiedInfo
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

    /**
     * Example: tapping a row bound to a Model with checked false sets the checkbox to true, which
     * calls CheckedChangeListener and posts (id, true). A tap on a disabled row, or on a row with
     * no id, changes nothing.
     */
    private class ItemClickListener(private val holder: ViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            val tag = v?.tag as? Model ?: return
            if (tag.disabled) return
            val id = tag.id
            if (!id.isNullOrEmpty()) {
                holder.checkbox.isChecked = !tag.checked
            }
        }
    }

    private class CheckedChangeListener(private val model: Model) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // A checkbox change that already matches model.checked posts nothing.
            if (model.checked != isChecked) {
                val id = model.id
                if (!id.isNullOrEmpty()) {
                    RxBus.getInstance().post(CreateConversationCheckedEvent(id, isChecked))
                }
            }
        }
    }
}
