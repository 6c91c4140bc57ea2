package com.lorrenia.quasato.ktv.bean

import com.lorrenia.quasato.ktv.bean.feed.PartyRankTopRoomBean

/**
 * The head of the party ranking: its first three rooms.
 */
class PartyRankingHeadBean {
    @JvmField
    var datas: List<PartyRankTopRoomBean.RoomData>? = null
}
