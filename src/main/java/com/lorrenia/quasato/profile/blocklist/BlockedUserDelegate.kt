/*
 * Binds blocked-user Models to list rows and sends row taps and unblock-button taps to a Listener.
 * Click handlers are installed once, when a holder is created, and read the Model stored in the
 * view tags. Binding sets those tags, so a tap is ignored until the row has been bound. fromUser
 * builds a Model from a UserModel.
 */
package com.lorrenia.quasato.profile.blocklist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.model.VerifiedInfoModel
import com.lorrenia.quasato.user.view.UserNameView

class BlockedUserDelegate(private val callback: Listener) :
    d_2<BlockedUserDelegate.ViewHolder, BlockedUserDelegate.Model>() {

    /**
     * Inflates without attaching, since RecyclerView adds the row itself. Listeners go on once per
     * holder, so rebinding only has to refresh the tags.
     */
    override fun a(viewGroup: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_blocked_user_list, viewGroup, false)
        return ViewHolder(view).apply {
            itemView.setOnClickListener {
                // The type check skips rows that have not been bound yet, whose tag is not a
                // Model.
                val tag = itemView.tag
                if (tag is Model) {
                    callback.onItemClick(tag)
                }
            }
            unblock.setOnClickListener {
                val tag = it.tag
                if (tag is Model) {
                    callback.onUnblockClick(tag)
                }
            }
        }
    }

    /**
     * A null stageName shows as blank. Both color branches set a value, so a recycled row never
     * keeps the previous user's color.
     */
    override fun a(holder: ViewHolder, model: Model) {
        holder.userAvatar.setVerifiedType(model.verifiedInfoModel?.verifiedType)
        holder.userAvatar.loadAvatar(model.profileImage)
        holder.userName.setName(model.stageName ?: "")
        holder.userName.setVipLevel(model.vipLevel)
        if (model.vipLevel > 0) {
            holder.userName.setTextColor(ResourceUtils.getColor(R.color.common_base_color))
        } else {
            holder.userName.setTextColor(ResourceUtils.getColor(R.color.text_title_color_primary))
        }

        // Both tags are reset on every bind because holders are recycled; a stale tag would report
        // the previously shown user.
        holder.unblock.tag = model

        holder.itemView.tag = model
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Lookups are lazy, but the init block touches userName, so that view is found during
         * construction.
         */
        val userAvatar: AvatarView by lazy { itemView.findViewById(R.id.img_avatar) as AvatarView }
        val unblock: TextView by lazy { itemView.findViewById(R.id.tv_unblock) as TextView }
        val userName: UserNameView by lazy { itemView.findViewById(R.id.tv_username) as UserNameView }

        init {
            userName.setLevelVisibility(View.GONE)
        }

    }


    data class Model(
        @JvmField var id: String?,
        @JvmField var profileImage: String?,
        @JvmField var stageName: String?,
        @JvmField var verifiedInfoModel: VerifiedInfoModel?,
        @JvmField var vipLevel: Int
    ) {

        companion object {

            /**
             * Copies the id, avatar, stage name, verified info and VIP level from the user.
             */
            fun fromUser(bean: UserModel): Model = Model(
                id = bean.userID,
                profileImage = bean.avatar,
                stageName = bean.stageName,
                verifiedInfoModel = bean.verifiedInfo,
                vipLevel = bean.vipLevel
            )

        }
    }

    interface Listener {
        fun onItemClick(model: Model)
        fun onUnblockClick(model: Model)
    }

}
