package com.lorrenia.ktvlib.binder.partyfeed

import com.opensource.svgaplayer.SVGADrawable
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedRankingEntrance
import com.lorrenia.quasato.online.party.PartyFeedManager

/**
 * The party feed's card that leads to the rankings, with the feed manager's animation for it.
 */
class PartyFeedRankingBinder(roomPage: String) : PartyFeedEntranceBinder<PartyFeedRankingEntrance>(roomPage, "ranking_deeplink_card") {
    override fun entranceDrawable(): SVGADrawable? = PartyFeedManager.createRankingEntranceDrawable()
}
