/*
 * Binds one nearby-user row: avatar, name styling, follow state, family slogan and distance for
 * the user, plus a three-column grid of that user's recordings. bind fills the user views first,
 * then hands the recordings to the grid's TrendNearbyMusicAdapter. That adapter is built once in
 * init with a MusicCardPresenter tagged nearby and page tag trend_nearby. It shares the
 * userAdapter IntHolder with this holder, and on each bind the holder writes its current adapter
 * position into that IntHolder.
 */
package com.lorrenia.quasato.trend.holder

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.trend.adapter.IntHolder
import com.lorrenia.quasato.trend.adapter.TrendNearbyMusicAdapter
import com.lorrenia.quasato.trend.bean.TrendNearByUserViewModel
import com.lorrenia.quasato.trend.bean.TrendNearbyMusicViewModel
import com.lorrenia.quasato.trend.tweetaction.MusicCardPresenter
import com.lorrenia.quasato.user.model.Family
import com.lorrenia.quasato.user.view.UserNameView
import com.lorrenia.quasato.view.animView.FollowView

class NearbyUserHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    companion object

    val imgUserIcon: BadgeAvatarView
        get() = itemView.findViewById(R.id.img_user_icon)

    val txtUserName: UserNameView
        get() = itemView.findViewById(R.id.txt_user_name)

    val tvLocation: TextView
        get() = itemView.findViewById(R.id.tv_location)

    val tvFollow: FollowView
        get() = itemView.findViewById(R.id.v_follow)

    val rccList: RecyclerView
        get() = itemView.findViewById(R.id.rcy_recording)

    val userContainer: View
        get() {
            return itemView.findViewById(R.id.user_container)
        }

    /**
     * This same instance is passed to the grid adapter as nearByParentIndex, so the value written
     * in bindRecords is seen through that adapter.
     */
    private val userAdapter = IntHolder()

    /**
     * Resolved on first use, which is the presenter construction inside init.
     */
    private val httpClient by lazy { QuasaToApplication.getApplicationComponent().httpClient() }

    init {
        // Recordings are laid out three per row.
        rccList.layoutManager = GridLayoutManager(rccList.context, 3)
        val adapter = TrendNearbyMusicAdapter(MusicCardPresenter<TrendNearbyMusicViewModel>(
                "nearby", "nearby", "nearby", httpClient, null).apply {
            pageTag = "trend_nearby"
        }, nearByParentIndex = userAdapter)
        rccList.adapter = adapter
    }

    fun bind(data: TrendNearByUserViewModel) {
        bindUser(this, data)
        bindRecords(this, data)
    }

    private fun bindUser(holder: NearbyUserHolder?, model: TrendNearByUserViewModel?) {
        holder ?: return

        // A missing model or user leaves every user view untouched, so a reused holder keeps what
        // the previous row set.
        val user = model?.user ?: return

        holder.imgUserIcon.show(user.avatar, user.verifiedInfo?.verifiedType, user.portraitPendantInfo?.url, user.portraitPendantInfo?.type)
        var nameStr = ResourceUtils.formatText(user.stageName)
        // A null or empty formatted name skips trimming and goes to setUserName unchanged.
        // Otherwise characters up to and including space are cut from both ends, control
        // characters among them.
        if (!TextUtils.isEmpty(nameStr)) {
            nameStr = nameStr?.trim { it <= ' ' }
        }
        holder.txtUserName.setUserName(nameStr, 0, user.vipLevel)
        //识别这个user是否为贵族
        if (user.isNoble && user.isNobleVisiable) {
            holder.txtUserName.setNobleUserImg(user.nobleUserModel.nobleImage)
            // The name color animation starts only when both the base and light colors are
            // non-empty. If either is missing, the animation is switched off.
            if (StringUtils.isEmpty(user.userNameColorModel.baseColor) || StringUtils.isEmpty(user.userNameColorModel.lightColor)) {
                holder.txtUserName.setColorAnimationStart(false)
            } else {
                holder.txtUserName.setNameColors(user.userNameColorModel.baseColor, user.userNameColorModel.lightColor)
                holder.txtUserName.setColorAnimationStart(true)
            }
        } else {
            // Users who are not noble, or whose noble status is hidden, get the noble image
            // cleared and the animation stopped, so a recycled holder drops a previous noble's
            // look.
            holder.txtUserName.setNobleUserImg("")
            holder.txtUserName.setColorAnimationStart(false)
        }
        holder.tvFollow.setFollow(user.isFollowed)
        // family may be null and is passed through as is.
        bindFamily(holder, user.family)
        bindLocation(holder, user.useLocationDistance)
    }

    private fun bindFamily(holder: NearbyUserHolder?, family: Family?) {
        holder?.txtUserName?.setFamilySlogan(family)
    }

    private fun bindRecords(holder: NearbyUserHolder?, model: TrendNearByUserViewModel?) {
        holder ?: return
        model ?: return
        // This cast holds because init always installs a TrendNearbyMusicAdapter.
        val adapter = holder.rccList.adapter as TrendNearbyMusicAdapter
        // adapterPosition is RecyclerView.NO_POSITION (-1) when the holder has no current position
        // in the adapter.
        adapter.nearByParentIndex.value = holder.adapterPosition
        // The records are copied into a fresh list of Any. A null records field still passes an
        // empty list to the adapter.
        val nearbyUserMusic = mutableListOf<Any>()
        model.records?.let {
            nearbyUserMusic.addAll(it)
        }
        adapter.b(nearbyUserMusic)
    }

    private fun bindLocation(holder: NearbyUserHolder?, location: String?) {
        holder ?: return
        // Null or empty distance hides the label with GONE so it takes no space. Otherwise the
        // label is made visible again, which a recycled holder needs after a hidden row.
        if (location.isNullOrEmpty()) {
            holder.tvLocation.visibility = View.GONE
        } else {
            holder.tvLocation.visibility = View.VISIBLE
            holder.tvLocation.text = ResourceUtils.formatText(location)
        }
    }
}
