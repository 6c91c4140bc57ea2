package com.lorrenia.ktvlib.binder.partyfeed

import com.opensource.svgaplayer.SVGADrawable
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedLiveEntrance
import com.lorrenia.quasato.online.party.PartyFeedManager

/**
 * The party feed's card that leads to the live rooms, with the feed manager's animation for it.
 */
class PartyFeedLiveEntranceBinder(roomPage: String) : PartyFeedEntranceBinder<PartyFeedLiveEntrance>(roomPage, "live_deeplink_card") {
    override fun entranceDrawable(): SVGADrawable? = PartyFeedManager.getLiveEntranceEntity()?.let { SVGADrawable(it) }
}
