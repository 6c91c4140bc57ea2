/*
 * Binds one user row of a room's star ranking. A tap opens that user's profile and logs the click
 * under party_star, with the room id, rank type and rank period that were given to the binder.
 */
package com.lorrenia.ktvlib.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.online.bean.PartyRankingList
import com.lorrenia.quasato.user.view.UserLevelView
import com.lorrenia.quasato.util.ProfileNavigator

/**
 * A row of a room's star ranking (the users who received or sent the most in the room over the
 * period): the rank, the user's picture, name, level and score; a tap opens the user's profile.
 */
class PartyStarViewBinder(
        private val activity: BaseActivity,
        private val rankType: String?,
        private val rankPeriod: String?,
        private val roomBean: RoomBean?
) : ItemViewBinder<PartyRankingList.RankUserBean, PartyStarViewBinder.StarViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): StarViewHolder {
        return StarViewHolder(inflater.inflate(R.layout.item_rank_user_common, parent, false))
    }

    override fun bindItem(holder: StarViewHolder, item: PartyRankingList.RankUserBean) {
        val user = item.userInfo
        // Ranks are one-based from the adapter position: the row at position 0 shows 1, and
        // position 9 shows 10.
        holder.index.text = (getPosition(holder) + 1).toString()
        holder.name.text = user.stageName
        holder.score.text = item.score.toString()
        // The picture and level are set on every bind, so a recycled row shows the new user's and
        // not the previous one's.
        holder.avatar.setAvatar(user.avatar)
        holder.level.userLevel = user.userLevel
        holder.itemView.setOnClickListener {
            // The user id comes from the user captured when this row was bound.
            ProfileNavigator.openProfile(activity, user.userID)
            // A null room id, rank type or period still goes into the map as a key with a null
            // value rather than being left out.
            EventLogger.getInstance().logClick("party_star", "rank_item", null, hashMapOf<String, Any?>(
                    "room_id" to roomBean?.id, "rank_type" to rankType, "rank_period" to rankPeriod))
        }
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    class StarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val index: TextView = view.findViewById(R.id.tv_index)
        val avatar: AvatarView = view.findViewById(R.id.iv_avatar)
        val name: TextView = view.findViewById(R.id.tv_name)
        val score: TextView = view.findViewById(R.id.tv_gold)
        val level: UserLevelView = view.findViewById(R.id.ulv_level_view)
    }
}
