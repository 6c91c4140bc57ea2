/*
 * Binds the top ranking row. a(parent) inflates live_rank_item_first, and a(holder, model) fills
 * it through LiveRankCommonComponent's RankHolder, so this layout needs the same place, name and
 * score view ids.
 */
package com.lorrenia.livelib.component

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.livelib.R
import com.lorrenia.livelib.rank.BaseLiveRankFragment
import com.lorrenia.quasato.online.bean.PartyRankingList
import com.quavarex.lego.LegoComponent

/**
 * The first place of a ranking, above the others.
 */
class LiveRankFirstComponent(private val fragment: BaseLiveRankFragment<*>) :
    LegoComponent<LiveRankCommonComponent.RankHolder, LiveRankFirstComponent.LiveChannelConfig>() {

    class LiveChannelConfig(
        @JvmField val index: Int,
        @JvmField val bean: PartyRankingList.RankUserBean,
        @JvmField val type: String,
        @JvmField val scoreType: Int
    )

    override fun a(parent: ViewGroup): LiveRankCommonComponent.RankHolder {
        return LiveRankCommonComponent.RankHolder(LayoutInflater.from(parent.context).inflate(R.layout.live_rank_item_first, parent, false))
    }

    override fun a(holder: LiveRankCommonComponent.RankHolder, model: LiveChannelConfig) {
        // Same binding as the common rows: place is index + 1, the name comes from the fragment's
        // onGuardianItemCreated, and the score comes from the bean.
        holder.bind(model.index, fragment.onGuardianItemCreated(model.bean), model.bean.score)
    }
}
