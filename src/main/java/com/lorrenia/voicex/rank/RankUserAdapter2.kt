/*
 * Item adapter for ranked users: each row shows avatar, position, name, gold and level, and a tap
 * on the row passes that row's user to clickCallBack. Both the position text and the top-three
 * badge come from the holder's adapterPosition, not from any field of the user.
 */
package com.lorrenia.voicex.rank

import android.graphics.drawable.Drawable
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
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.ktv.bean.RankUserBean
import com.lorrenia.quasato.user.view.UserLevelView

class RankUserAdapter2(val clickCallBack: (RankUserBean) -> Unit) : d_2<RankUserAdapter2.RankUserHolder, RankUserBean>() {

    override fun a(vp: ViewGroup): RankUserHolder {
        return RankUserHolder(LayoutInflater.from(vp.context).inflate(R.layout.item_room_rank, vp, false))
    }

    override fun a(holder: RankUserHolder, model: RankUserBean) {
        holder.bindUser(model)
    }

    /**
     * Inner class so the click listener can use the adapter's clickCallBack.
     */
    inner class RankUserHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarView by bindView<AvatarView>(R.id.avatar)
        private val tvRankPos by bindView<TextView>(R.id.tv_rank_pos)
        private val tvUserName by bindView<TextView>(R.id.tv_username)
        private val tvGold by bindView<TextView>(R.id.tv_gold_number)
        private val avatarDecoration by bindView<ImageView>(R.id.avatar_decoration)
        private val userLevelView by bindView<UserLevelView>(R.id.user_level)
        private var rankUser: RankUserBean? = null

        init {
            // Set once per holder; it reads rankUser at click time, so it follows the latest
            // bindUser and does nothing before the first bind.
            itemView.setOnClickListener {
                rankUser?.let { it1 -> clickCallBack.invoke(it1) }
            }
        }

        fun bindUser(model: RankUserBean) {
            rankUser = model
            avatarView.load(model.profileImage)

            // The rank is the row's adapter position, so a row at position 2 shows "2" with the
            // second-place badge, and a row at 0 shows "0" with no badge.
            val rankIndex = adapterPosition
            tvRankPos.text = adapterPosition.toString()
            tvUserName.text = model.stageName
            tvGold.text = model.gold
            avatarDecoration.setImageDrawable(getRankBadge(rankIndex))
            userLevelView.userLevel = model.userLevel
        }

        /**
         * Only positions 1, 2 and 3 get a badge; every other value returns null, which clears any
         * badge left on a recycled row.
         */
        private fun getRankBadge(rankIndex: Int): Drawable? {
            return when (rankIndex) {
                1 -> ResourceUtils.getDrawable(R.drawable.ic_room_rank_list_one)
                2 -> ResourceUtils.getDrawable(R.drawable.ic_room_rank_list_two)
                3 -> ResourceUtils.getDrawable(R.drawable.ic_room_rank_list_three)
                else -> null
            }
        }
    }

}
