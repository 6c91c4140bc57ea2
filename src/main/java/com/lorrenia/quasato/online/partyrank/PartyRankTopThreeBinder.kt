/*
 * Binds one list item that holds up to three ranked users into a single row. TopHolder finds the
 * three line views once, and bindItem walks them in order, pairing line i with datas[i]. Lines
 * with no user are hidden, and the rest are filled through the RankItemViews helpers. A tap goes
 * to the listener with the user's 1-based rank, or else to the profile route.
 */
package com.lorrenia.quasato.online.partyrank

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.framework.module.bridge.PreferenceStore
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.online.bean.PartyRankingList
import com.lorrenia.quasato.online.fragment.rank.PartyHomeRankBaseFragment
import com.lorrenia.quasato.onlinelib.R

/** The party ranking's first three users, in one row (one line each, ranked 1 to 3). */
class PartyRankTopThreeBinder(
    private val showType: String,
    private val context: Context?,
    val listener: PartyHomeRankBaseFragment.UserClickListener?
) : ItemViewBinder<PartyRankingList.MultiRankUserBean, PartyRankTopThreeBinder.TopHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TopHolder =
        TopHolder(inflater.inflate(R.layout.party_rank_top_three, parent, false))

    override fun bindItem(holder: TopHolder, item: PartyRankingList.MultiRankUserBean) {
        // Holders are reused, so each line's visibility is set again on every bind. With two
        // users, index 2 finds no bean, its line goes GONE, and nothing more is bound on it.
        holder.lines.forEachIndexed { index, line ->
            val bean = item.datas.getOrNull(index)
            line.visibility = if (bean == null) View.GONE else View.VISIBLE
            bean ?: return@forEachIndexed
            val user = bean.userInfo
            line.findViewById<TextView>(R.id.rank_pos).text = (index + 1).toString()
            // -1 is passed as the verified type when the user has no verifiedInfo.
            line.findViewById<BadgeAvatarView>(R.id.icon_iv).setAvatar(user.avatar, user.verifiedInfo?.verifiedType ?: -1, null, null)
            // The noble colours are passed only when the user is a noble who shows it. Otherwise
            // bindUserName falls back to VIP red or permission_title_color.
            RankItemViews.bindUserName(line.findViewById(R.id.name_tv), user.stageName,
                if (user.isNoble && user.isNobleVisiable) user.userNameColorModel else null, user.isVip, R.color.permission_title_color)
            RankItemViews.bindTailLight(user, line.findViewById(R.id.live_tail_light_view), context)
            RankItemViews.bindStarCount(line.findViewById(R.id.star_num_tv), bean, showType)
            line.setOnClickListener {
                // The listener gets the same 1-based rank that rank_pos shows. The profile jump is
                // the elvis fallback for the listener call.
                listener?.onUserClick(bean, index + 1)
                    ?: PreferenceStore.LogBridge.call("app", "/jump2ProfileActivity", context, user.userID, null)
            }
        }
    }

    class TopHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The order of these ids fixes which line takes which rank: top_one takes datas[0],
         * top_three takes datas[2].
         */
        val lines: List<View> = listOf(R.id.top_one, R.id.top_two, R.id.top_three).map { view.findViewById<View>(it) }
    }
}
