/*
 * Week-period rank page that supplies a RoomUserRankFetcher built with "week" and reports the page
 * name room_rank_week.
 */
package com.lorrenia.voicex.fragment

import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.voicex.feed.RoomUserRankFetcher

class RoomRankWeekFragment : BaseRankFragment() {
    override fun createDataSource(): DataSource<Any> {
        return RoomUserRankFetcher("week")
    }

    override fun getPageName(): String {
        return "room_rank_week"
    }
}
