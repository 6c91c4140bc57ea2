/*
 * Binds VideoStarModel items to guide rows. Each row shows either a star image or a user avatar,
 * is dimmed when disabled, and can carry a count badge with a solo or collab icon. The two a
 * overrides forward to createViewHolder and bindItem. bindItem casts the holder, so every holder
 * must come from createViewHolder. A row click reports the model's own position field to the
 * optional listener.
 */
package com.lorrenia.quasato.guide.stars

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.toDisplayString
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R

class VideoStarsGuideAdapter(
    private val listener: OnStarClickListener? = null
) : d_2<RecyclerView.ViewHolder, VideoStarsGuideAdapter.VideoStarModel>() {

    class VideoStarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userHead: AvatarView by bindView(R.id.iv_user_head)
        val tvSingCount: TextView by bindView(R.id.tv_sing_type)
        val vSpacialHeader: View by bindView(R.id.lyt_header_spe)
        val ivStarHead: ImageView by bindView(R.id.iv_star_head)
        val ivHeadBack: View by bindView(R.id.item_card_avatar)
    }

    class VideoStarModel {
        @JvmField
        var avatarUrl: String? = null
        @JvmField
        var imageUrl: String? = null
        /**
         * Sent to the listener on click instead of the holder's adapter position.
         */
        @JvmField
        var position = 0
        @JvmField
        var count = 0
        @JvmField
        var enabled = false
        /**
         * Set once from this instance's hash code when the model is created.
         */
        @JvmField
        var key = hashCode().toString()
        /**
         * Only true selects the solo icon; false and null both select the collab icon.
         */
        @JvmField
        var isSolo: Boolean? = false
    }

    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: RecyclerView.ViewHolder, model: VideoStarModel) {
        // Throws ClassCastException if the holder was not built by createViewHolder.
        bindItem(holder as VideoStarViewHolder, model)
    }

    fun createViewHolder(parent: ViewGroup): VideoStarViewHolder {
        return VideoStarViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_guide_video_stars,
                parent,
                false
            )
        )
    }

    fun bindItem(holder: VideoStarViewHolder, model: VideoStarModel) {
        // Disabled items are drawn at 60% opacity, enabled items at full opacity.
        holder.itemView.alpha = if (model.enabled) 1F else 0.6F
        // A non-empty imageUrl selects the star-image layout. A null or empty one falls back to
        // loading avatarUrl into the avatar view.
        model.imageUrl.let {
            if (!it.isNullOrEmpty()) {
                ImageLoader2.with(holder.ivStarHead).load(it).into(holder.ivStarHead)
                holder.userHead.visibility = View.GONE
                holder.ivStarHead.visibility = View.VISIBLE
                // The card backing shows only for enabled items, in this branch and the avatar
                // branch alike.
                holder.ivHeadBack.visibility = if (model.enabled) View.VISIBLE else View.GONE
                holder.vSpacialHeader.visibility = View.VISIBLE
            } else {
                holder.userHead.load(model.avatarUrl)
                // The ring around the avatar is its background.
                if (model.enabled) {
                    holder.userHead.background = ResourceUtils.getDrawable(R.drawable.guide_video_avatar_decoration)
                } else {
                    holder.userHead.background = ResourceUtils.getDrawable(R.drawable.guide_video_avatar_decoration_none)
                }
                holder.userHead.background =
                    if (model.enabled) ResourceUtils.getDrawable(R.drawable.guide_video_avatar_decoration) else null
                holder.userHead.visibility = View.VISIBLE
                holder.ivHeadBack.visibility = if (model.enabled) View.VISIBLE else View.GONE
                holder.vSpacialHeader.visibility = View.GONE
            }
        }
        // A count of zero or below hides the badge. For example, count 3 with isSolo null shows
        // the collab icon next to the text that toDisplayString makes from 3.
        if (model.count > 0) {
            val countIconId = if (model.isSolo == true) {
                R.drawable.icon_guide_solo
            } else {
                R.drawable.icon_guide_collab
            }
            val countIcon = ResourceUtils.getDrawable(countIconId)
            holder.tvSingCount.visibility = View.VISIBLE
            // Falls back to empty text if toDisplayString gives null.
            holder.tvSingCount.text = model.count.toDisplayString() ?: ""
            // The icon goes at the start side, so its position follows the layout direction.
            holder.tvSingCount.setCompoundDrawablesRelativeWithIntrinsicBounds(countIcon, null, null, null)
        } else {
            holder.tvSingCount.visibility = View.GONE
        }
        // Replaced on every bind, so a recycled holder reports the position of the model it last
        // bound. With no listener, clicks do nothing.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(model.position)
        }
    }

    interface OnStarClickListener {
        fun onItemClick(position: Int)
    }
}
