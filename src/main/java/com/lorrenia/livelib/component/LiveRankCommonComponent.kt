/*
 * Binds one ranking row. a(parent) inflates live_rank_item into a RankHolder, and a(holder, model)
 * fills it from a LiveChannelInfo. The shown user comes from the fragment's onGuardianItemCreated
 * for the row's bean, and the score comes from the bean. RankHolder is shared with
 * LiveRankFirstComponent, which only uses a different layout.
 */
package com.lorrenia.livelib.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.livelib.R
import com.lorrenia.livelib.rank.BaseLiveRankFragment
import com.lorrenia.quasato.online.bean.PartyRankingList
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.quavarex.lego.LegoComponent

/**
 * A ranked user below the first place: place, name and score.
 */
class LiveRankCommonComponent(private val fragment: BaseLiveRankFragment<*>) :
    LegoComponent<LiveRankCommonComponent.RankHolder, LiveRankCommonComponent.LiveChannelInfo>() {

    class LiveChannelInfo(
        @JvmField val index: Int,
        @JvmField val bean: PartyRankingList.RankUserBean,
        @JvmField val type: String,
        @JvmField val scoreType: Int
    )

    class RankHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val placeView: TextView = view.findViewById(R.id.live_rank_place)
        private val nameView: TextView = view.findViewById(R.id.live_rank_name)
        private val scoreView: TextView = view.findViewById(R.id.live_rank_score)

        fun bind(index: Int, user: UserInfo, score: Long) {
            // index is zero-based, so the row at index 0 shows place 1.
            placeView.text = (index + 1).toString()
            nameView.text = user.nickName
            scoreView.text = score.toString()
        }
    }

    override fun a(parent: ViewGroup): RankHolder {
        return RankHolder(LayoutInflater.from(parent.context).inflate(R.layout.live_rank_item, parent, false))
    }

    override fun a(holder: RankHolder, model: LiveChannelInfo) {
        // The name shown is the nickName of the UserInfo the fragment returns for the bean; it is
        // not read from the bean here.
        holder.bind(model.index, fragment.onGuardianItemCreated(model.bean), model.bean.score)
    }
}
