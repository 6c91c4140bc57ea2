/*
 * Renders one row of a play-detail list that shows a recording's author and stats: the name tinted
 * by VIP state, the avatar with a verified badge and decoration, a follow button, a hashtag
 * description, a combined grade, shares, likes and plays line, and a join count. getViewHolder
 * inflates the row and wires its click listeners once, and onBindData refills every view from
 * Model.post each time a recycled holder is reused. Clicks go to Interaction without any post or
 * user argument, so the owner of the Interaction has to know which recording the row belongs to.
 */
package com.lorrenia.quasato.playdetail.adapter2

import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.LegoComponent
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.common.view.avatar.decoration.BubbleManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.view.hashtag.HashTagMovement
import com.lorrenia.quasato.general.view.hashtag.HashTagView
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.view.UserNameView
import com.lorrenia.quasato.util.NumberFormatter
import com.lorrenia.quasato.view.animView.FollowView

/**
 * The Interaction is shared by every holder this component creates, and its callbacks take no
 * arguments, so they cannot tell rows apart.
 */
class CollabPartlyDelegate(val interaction: CollabPartlyDelegate.Interaction) :
        LegoComponent<CollabPartlyDelegate.CollabPartlyHolder, CollabPartlyDelegate.Model>() {

    override fun getViewHolder(parent: ViewGroup): CollabPartlyHolder = createHolder(parent)

    override fun onBindData(holder: CollabPartlyHolder, model: Model) = bind(holder, model)

    /**
     * Listeners are attached here, once per holder, instead of in bind, so rebinding a recycled
     * holder does not register them again. Both the avatar and the name lead to onProfileClick.
     */
    private fun createHolder(parent: ViewGroup): CollabPartlyHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_playdetail_collab_partly, parent, false)
        val holder = CollabPartlyHolder(itemView)
        holder.avatar.setOnClickListener {
            interaction.onProfileClick()
        }
        holder.follow.setOnClickListener {
            interaction.onFollowClick()
        }
        holder.name.setOnClickListener {
            interaction.onProfileClick()
        }
        return holder
    }

    private fun bind(holder: CollabPartlyHolder, model: Model) {
        val user = model.post.user
        holder.name.setName(user.stageName, user.userLevel, user.vipLevel)

        // Both branches set a color because holders are recycled: without the else branch, a
        // non-VIP user would keep the VIP color left by an earlier bind.
        if (model.post.user.isVip)
            holder.name.setTextColor(ResourceUtils.getColor(R.color.common_base_color))
        else
            holder.name.setTextColor(ResourceUtils.getColor(R.color.text_title_color_primary))

        holder.avatar.loadAvatar(model.post.user.avatar)
        // The badge is hidden when either verifiedInfo or its verifiedType is null. Otherwise it
        // is shown with that type.
        user.verifiedInfo?.verifiedType?.let { level -> holder.avatar.showVerified(level) }
                ?: holder.avatar.hideVerified()
        if (model.post.user.isShowDecoration) {
            holder.avatar.showDecoration(BubbleManager.getDecoration(model.post.user.decorationId))
        } else {
            holder.avatar.hideDecoration()
        }

        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // for the current user's own post.
        if (UserManager.isCurrentUser(user.userID)) {
            holder.follow.visibility = View.INVISIBLE
        } else {
            holder.follow.visibility = View.VISIBLE
            holder.follow.setFollow(user.isFollowed)
        }

        // The movement method lets the hashtag spans inside the description react to taps.
        holder.desc.movementMethod = HashTagMovement.getInstance()

        model.post.recording.let {
            // The description is hidden only when the text is empty and there are no categories.
            // Either one alone keeps it visible.
            if (TextUtils.isEmpty(it.recordingDesc) && isNullOrEmpty(it.categories)) {
                holder.desc.visibility = View.GONE
            } else {
                holder.desc.visibility = View.VISIBLE
                holder.desc.setDescription(it.recordingDesc, it.categories)
            }
            // Builds one line: an optional colored grade, then shares, likes and plays, each
            // followed by three spaces. The plural string is used only for a count above 1, so 0
            // and 1 both take the single form. For example, shares 2, likes 1 and views 0 use the
            // share-more, like-single and play-single strings.
            val ssb = SpannableStringBuilder()
            val grade = it.grade
            if (!TextUtils.isEmpty(grade)) {
                ssb.append(NumberFormatter.coloredText(grade, ResourceUtils.getColor(R.color.main_feed_title_grade_color), 12))
                ssb.append("   ")
            }
            // Each count is turned into a Double before it goes to NumberFormatter.formatNumber
            // and the comparison with 1.
            val channelShares = it.sharesChannel.toDouble()
            if (channelShares > 1) {
                ssb.append(ResourceUtils.getString(R.string.play_detail_userinfo_share_more, NumberFormatter.formatNumber(channelShares)))
            } else {
                ssb.append(ResourceUtils.getString(R.string.play_detail_userinfo_share_single, NumberFormatter.formatNumber(channelShares)))
            }
            ssb.append("   ")
            val likes = it.likes.toDouble()
            if (likes > 1) {
                ssb.append(ResourceUtils.getString(R.string.play_detail_userinfo_like_more, NumberFormatter.formatNumber(likes)))
            } else {
                ssb.append(ResourceUtils.getString(R.string.play_detail_userinfo_like_single, NumberFormatter.formatNumber(likes)))
            }
            ssb.append("   ")
            val views = it.views.toDouble()
            if (views > 1) {
                ssb.append(ResourceUtils.getString(R.string.play_detail_userinfo_play_more, NumberFormatter.formatNumber(views)))
            } else {
                ssb.append(ResourceUtils.getString(R.string.play_detail_userinfo_play_single, NumberFormatter.formatNumber(views)))
            }
            holder.likes.text = ssb

            // 参与的合唱
            val join = it.joins?.toIntOrNull() ?: 0
            if (join > 0) {
                holder.joins.text = ResourceUtils.getString(R.string.user_profile_collab_num_join, join)
            } else {
                holder.joins.text = ResourceUtils.getString(R.string.user_profile_collab_num_join_default, 0)
            }
        }

    }

    interface Interaction {
        fun onFollowClick()
        fun onProfileClick()
    }

    /**
     * bind reads only post, and id is never used by this component.
     */
    data class Model(val id: String, val post: Recordings)

    /**
     * Each view is looked up by id in item_playdetail_collab_partly through the bindView
     * delegates.
     */
    class CollabPartlyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name by bindView<UserNameView>(R.id.tv_name)
        val avatar by bindView<AvatarView>(R.id.iv_avatar)
        val follow by bindView<FollowView>(R.id.v_follow)
        val desc by bindView<HashTagView>(R.id.tv_desc)
        val likes by bindView<TextView>(R.id.tv_like_count)
        val joins by bindView<TextView>(R.id.tv_join_count)
    }

}
