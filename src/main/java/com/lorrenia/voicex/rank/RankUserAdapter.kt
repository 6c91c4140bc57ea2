/*
 * Renders one ranked user per row, showing position, name, gold, avatar, level and a room label.
 * bindItem passes the RankUserItem to the view holder and logs an impression on every bind, so a
 * row that scrolls back into view is logged again. The holder is an inner class so it can read
 * pageName and sourceName. It stores the bound user, so the click listeners set once in init act
 * on the latest data.
 */
package com.lorrenia.voicex.rank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.common.view.RoomStateLabelView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.ktv.bean.RankUserBean
import com.lorrenia.quasato.user.ViewMarginUtils.ViewPaddingUtils
import com.lorrenia.quasato.user.view.UserLevelView

class RankUserAdapter(val pageName: String, val sourceName: String) : d_2<RankUserAdapter.RankUserViewHolder, RankUserAdapter.RankUserItem>() {

    override fun a(parent: ViewGroup): RankUserViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: RankUserViewHolder, model: RankUserItem) {
        bindItem(holder, model)
    }

    fun bindItem(viewHolder: RankUserViewHolder, model: RankUserItem) {
        viewHolder.bind(model.rank, model.user)
        EventLogger.getInstance().logImpression(pageName, "rank_item", sourceName, null)
    }

    fun createViewHolder(viewGroup: ViewGroup): RankUserViewHolder {
        val viewItem = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_rank_user_common, viewGroup, false)
        return RankUserViewHolder(viewItem)
    }

    class RankUserItem(
        @JvmField var rank: Int,
        @JvmField var user: RankUserBean
    )

    inner class RankUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val indexView: TextView = itemView.findViewById(R.id.tv_index)
        private val avatarView: AvatarView = itemView.findViewById(R.id.iv_avatar)
        private val nameView: TextView = itemView.findViewById(R.id.tv_name)
        private val goldView: TextView = itemView.findViewById(R.id.tv_gold)
        private val levelView: UserLevelView = itemView.findViewById(R.id.ulv_level_view)
        private val roomStateLabelView: RoomStateLabelView = itemView.findViewById(R.id.room_state_label_view)

        /**
         * Null until the first bind; both listeners do nothing while it is null.
         */
        private var rankUser: RankUserBean? = null

        init {
            // Opens the profile of the user by uid and logs a click with the same page and source
            // names that the impression uses.
            itemView.setOnClickListener {
                rankUser?.let {
                    UrlRouter.openUrlWithParams(itemView.context, DeepLinks.getProfileInfoUrl(it.uid.toString()))
                    EventLogger.getInstance().logClick(pageName, "rank_item", sourceName, null)
                }
            }
            // Opens the room by roomId. bind calls hide on the label when roomStatus is false.
            roomStateLabelView.setOnClickListener {
                rankUser?.let {
                    UrlRouter.openUrlWithParams(itemView.context, DeepLinks.getRoomUrl(it.roomId.toString()))
                }
            }
            ViewPaddingUtils.setPadding(roomStateLabelView, 10, 10, 10, 10)
        }

        fun bind(position: Int, data: RankUserBean) {
            rankUser = data
            // position receives model.rank from bindItem, so the number shown is the rank carried
            // by the item, not the adapter position.
            indexView.text = position.toString()
            nameView.text = data.stageName
            goldView.text = data.gold
            avatarView.setAvatar(data.profileImage)
            levelView.userLevel = data.userLevel

            if (data.roomStatus) {
                roomStateLabelView.updateState("ktv", false)
            } else {
                roomStateLabelView.hide()
            }
        }
    }
}
