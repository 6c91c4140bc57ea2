/*
 * Displays repost rows in a detail list. The binder inflates the repost item layout, and its
 * holder finds each child view by id. On each bind, the binder copies one Model's avatar, name
 * styling, time or resend state, and content into the holder, then routes avatar, name and row
 * clicks to the optional listener.
 */
package com.lorrenia.quasato.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.comment.ReadMoreTextView
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.user.model.PortraitPendantInfo
import com.lorrenia.quasato.user.model.VerifiedInfoModel
import com.lorrenia.quasato.user.view.UserNameView
import com.lorrenia.quasato.util.NumberFormatter

class RepostItemBinder : d<RepostItemBinder.RepostViewHolder, RepostItemBinder.Model>() {
    /**
     * Clicks do nothing while this is null. Each click handler reads this property when the click
     * happens, so setting it after binding still applies to rows that are already on screen.
     */
    var listener: RepostActionListener? = null
        set

    /**
     * Inflating with attachToRoot set to false gives the parent's layout params without adding the
     * view, leaving the RecyclerView to attach it.
     */
    override fun a(parent: ViewGroup): RepostViewHolder {
        return RepostViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_detail_fettle_repost, parent, false)
        )
    }

    /**
     * Holders are recycled, so every branch below sets both possible states. Skipping one would
     * leave the previous row's noble colors, animation or visibility on the reused view.
     */
    override fun a(holder: RepostViewHolder, model: Model) {
        holder.avatar.setAvatar(
            model.avatarUrl,
            model.verifiedType,
            model.portraitPendantInfo?.url,
            model.portraitPendantInfo?.type,
        )
        with(holder.userName) {
            setName(model.userName)
            setLevel(model.userLevel)
            setVipLevel(model.vipLevel)
            // Noble styling needs both flags. For example, isNoble true with isNobleVisitable
            // false takes the else branch, which clears the image and colors and stops the
            // animation.
            if (model.isNoble && model.isNobleVisitable) {
                setNobleUserImg(model.nobleImage)
                setNameColors(model.baseColor, model.lightColor)
                setColorAnimationStart(true)
            } else {
                setNobleUserImg(null)
                setNameColors(null, null)
                setColorAnimationStart(false)
            }
            // The text color depends only on isVip, whatever the noble branch set.
            setTextColor(if (model.isVip) ResourceUtils.getColor(R.color.common_base_color) else ResourceUtils.getColor(R.color.text_title_color_primary))
        }
        // A pending resend hides the time block and shows the tip instead. In that case the time
        // text is not updated.
        if (model.isNeedResend) {
            holder.timeLl.visibility = View.GONE
            holder.resendTip.visibility = View.VISIBLE
        } else {
            holder.timeLl.visibility = View.VISIBLE
            holder.resendTip.visibility = View.GONE
            holder.time.text = NumberFormatter.formatTime(model.time)
        }
        HashTagUtils.setHashTagText(model.contentStr, holder.content)
        // The click listeners are replaced on every bind so that each click reports the model
        // bound last, not one from an earlier recycled row.
        holder.avatar.setOnClickListener {
            listener?.onAvatarClick(model.userId)
        }
        holder.userName.setOnClickListener {
            listener?.onNameClick(model.userId)
        }
        holder.itemView.setOnClickListener {
            listener?.onItemClick(model)
        }

    }

    data class Model(
        @JvmField var id: String? = null,
        @JvmField var userId: String? = null,
        @JvmField var avatarUrl: String? = null,
        @JvmField var userName: String? = null,
        @JvmField var contentStr: String? = null,
        @JvmField var time: Long = 0L,
        @JvmField var userLevel: Int = 0,
        @JvmField var vipLevel: Int = 0,
        @JvmField var verifiedType: Int? = null,
        @JvmField var isVip: Boolean = false,
        @JvmField var isNoble: Boolean = false,
        @JvmField var isNobleVisitable: Boolean = false,
        @JvmField var isNeedResend: Boolean = false,
        @JvmField var nobleImage: String? = null,
        @JvmField var baseColor: String? = null,
        @JvmField var lightColor: String? = null,
        @JvmField var verifiedInfo: VerifiedInfoModel? = null,
        @JvmField var portraitPendantInfo: PortraitPendantInfo? = null,
    )

    interface RepostActionListener {
        fun onItemClick(model: Model)

        fun onAvatarClick(userId: String?)

        fun onNameClick(userId: String?)

    }

    /**
     * Each property is looked up by its id in the inflated item layout.
     */
    class RepostViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: BadgeAvatarView by bindView(R.id.item_avatar)
        val userName: UserNameView by bindView(R.id.item_name)
        val content: ReadMoreTextView by bindView(R.id.item_content)
        val time: TextView by bindView(R.id.tv_time)
        val timeLl: RelativeLayout by bindView(R.id.rl_time)
        val resendTip: TextView by bindView(R.id.tv_resend_tip)
    }
}
