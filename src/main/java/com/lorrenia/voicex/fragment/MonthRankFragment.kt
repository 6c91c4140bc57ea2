/*
 * Monthly rank page: it fetches month ranks, logs under "room_rank_month" and shows the month
 * rules.
 */
package com.lorrenia.voicex.fragment

import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.voicex.feed.RoomUserRankFetcher

class MonthRankFragment : BaseRankFragment() {

    override fun createDataSource(): DataSource<Any> {
        return RoomUserRankFetcher("month")
    }

    override fun onMore() = "room_rank_month"

    override fun getRankPeriod() = "month"
}
