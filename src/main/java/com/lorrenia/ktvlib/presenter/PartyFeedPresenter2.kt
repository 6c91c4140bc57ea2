/*
 * Builds the feed list from the entity's room list. It first assigns page numbers, then sorts the
 * rooms by feedPos in ascending order; a null entity or an empty room list gives an empty list.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.ktvlib.contract.RoomControlContract
import com.lorrenia.quasato.ktv.bean.feed.BasePartyFeedBean
import com.lorrenia.quasato.online.bean.PartyFeedRoomEntity

class PartyFeedPresenter2(view: RoomControlContract.Presenter) : PartyFeedPresenter(view, 0) {
    private val view2: RoomControlContract.Presenter = view

    override fun buildFeed(entity: PartyFeedRoomEntity?): List<BasePartyFeedBean> {
        val list = arrayListOf<BasePartyFeedBean>()
        entity ?: return list
        entity.roomList?.let {
            if (it.isEmpty()) return@let
            assignPageNumbers(it)
            list.addAll(it)
        }
        if (!list.isNullOrEmpty()) {
            list.sortWith(FeedPosComparator)
        }
        return list
    }

    private object FeedPosComparator : Comparator<BasePartyFeedBean> {
        override fun compare(o1: BasePartyFeedBean, o2: BasePartyFeedBean): Int {
            // Subtraction gives the order; for example, feedPos 3 against 5 returns -2, so 3 comes
            // first.
            return o1.feedPos - o2.feedPos
        }
    }
}
