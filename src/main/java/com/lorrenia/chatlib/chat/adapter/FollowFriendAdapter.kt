/*
 * Builds rows for choosing a member to mention and reports the chosen row's alias and display name
 * to the listener. createHolder inflates the row, hides the auxiliary views and installs one click
 * handler that reads the row's FriendItem from itemView.tag. bindItem writes that tag and fills
 * the name, noble styling, family slogan, role and avatar. Because of this, a click reports
 * nothing until bindItem has run for the holder. Items with a null userId are drawn as the "all
 * members" entry with a fixed label and icon.
 */
package com.lorrenia.chatlib.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.chatlib.R
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.binding.bindView
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter.FriendItem
import com.lorrenia.quasato.user.view.UserNameView

class FollowFriendAdapter : d_2<FriendItem, FollowFriendAdapter.FollowFriendViewHolder>() {

    /**
     * Must be assigned before any row is clicked, because the click handler reads it and a
     * lateinit property throws UninitializedPropertyAccessException while unset.
     */
    lateinit var listener: FollowFriendListener

    interface FollowFriendListener {
        /**
         * The name is the localized "all" string when the alias equals "kMentionedAllId", and the
         * item's userName otherwise.
         */
        fun onMemberSelected(alias: String?, name: String?)
    }

    /**
     * Views are resolved lazily by id through bindView; reason and txtIsMe use ids from the user
     * module's resources rather than this library's.
     */
    class FollowFriendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: BadgeAvatarView by bindView(R.id.img_avatar)
        val username: UserNameView by bindView(R.id.tv_username)
        val txtRole: TextView by bindView(R.id.txt_position)
        val imgArrow: ImageView by bindView(R.id.img_arrow)
        val btnFollow: QuasaToButton by bindView(R.id.btn_follower_follow)
        val reason: TextView by bindView(com.lorrenia.quasato.user.R.id.tv_tip)
        val txtIsMe: TextView by bindView(com.lorrenia.quasato.user.R.id.txt_isme)
    }

    override fun a(parent: ViewGroup): FollowFriendViewHolder {
        return createHolder(parent)
    }

    override fun a(holder: FollowFriendViewHolder, model: FriendItem) {
        bindItem(holder, model)
    }

    private fun createHolder(parent: ViewGroup): FollowFriendViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_follow_friend, parent, false)
        val holder = FollowFriendViewHolder(view)
        // Set once per holder, the handler reads the item from the tag instead of capturing a
        // model, so a recycled holder reports whatever item was bound last; if the tag is not a
        // FriendItem, the click is ignored.
        holder.itemView.setOnClickListener { v ->
            val item = v.tag as? FriendItem
            if (item != null) {
                listener.onMemberSelected(item.alias, if (item.alias == "kMentionedAllId") com.lorrenia.framework.utils.ResourceUtils.getString(R.string.chatlib_all) else item.userName)
            }
        }
        // Hidden once per holder; bindItem changes only txtRole afterwards, so the arrow, follow
        // button, reason and is-me views stay gone for the holder's whole life.
        holder.imgArrow.visibility = View.GONE
        holder.btnFollow.visibility = View.GONE
        holder.txtRole.visibility = View.GONE
        holder.reason.visibility = View.GONE
        holder.txtIsMe.visibility = View.GONE
        return holder
    }

    private fun bindItem(holder: FollowFriendViewHolder, model: FriendItem) {
        // Read back by the click handler set in createHolder.
        holder.itemView.tag = model
        holder.avatar.tag = model
        // An item without a user is the "all members" entry
        if (model.userId == null) {
            holder.username.setName(ResourceUtils.getString(R.string.chatlib_all), 0, 0)
            holder.avatar.mUserAvatar.load(R.drawable.ic_all_member)
            holder.txtRole.visibility = View.GONE
            return
        }
        // A null userName is shown as an empty name; both levels are passed on as they are.
        holder.username.setName(model.userName
                ?: "", model.userLevel, model.nameLevel)
        // A positive nameLevel picks the base color, and any other value picks the primary title
        // color; for example, nameLevel 0 gives the primary title color.
        holder.username.setTextColor(if (model.nameLevel > 0) com.lorrenia.framework.utils.ResourceUtils.getColor(R.color.common_base_color) else com.lorrenia.framework.utils.ResourceUtils.getColor(R.color.text_title_color_primary))
        // Noble badge and name colors only when the noble status is visible
        if (model.isNoble == true && model.isNobleVisible == true) {
            // The elvis branch below clears the noble image and stops the color animation when
            // noblePrivilege is null.
            model.noblePrivilege?.run {
                holder.username.setNobleUserImg(model.noblePrivilege?.nobleImage)
                // The animated name needs both colors, so an empty base or light color turns the
                // animation off instead of applying half a pair.
                if (StringUtils.isEmpty(model.nameHigh?.baseColor) || StringUtils.isEmpty(model.nameHigh?.lightColor)) {
                    holder.username.setColorAnimationStart(false)
                } else {
                    holder.username.setNameColors(model.nameHigh?.baseColor, model.nameHigh?.lightColor)
                    holder.username.setColorAnimationStart(true)
                }
            } ?: run {
                holder.username.setNobleUserImg("")
                holder.username.setColorAnimationStart(false)
            }
        } else {
            // Clearing the badge and animation here keeps a recycled holder from showing a
            // previous noble row's styling.
            holder.username.setNobleUserImg("")
            holder.username.setColorAnimationStart(false)
        }
        holder.username.setFamilySlogan(model.family)
        // The role is shown only when hideReason is false and the role is non-empty; otherwise it
        // is hidden explicitly, since holders are reused.
        if (!model.hideReason && !model.role.isNullOrEmpty()) {
            holder.txtRole.text = model.role
            holder.txtRole.visibility = View.VISIBLE
        } else {
            holder.txtRole.visibility = View.GONE
        }
        // Null verification or pendant info passes null for the matching arguments.
        holder.avatar.bindAvatar(model.avatarUrl, model.verifiedInfo?.verifiedType, model.portraitPendantInfo?.url, model.portraitPendantInfo?.type)
    }
}
