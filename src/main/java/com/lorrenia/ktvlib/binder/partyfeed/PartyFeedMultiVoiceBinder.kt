package com.lorrenia.ktvlib.binder.partyfeed

import com.opensource.svgaplayer.SVGADrawable
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedMultiVoiceEntrance
import com.lorrenia.quasato.online.party.PartyFeedManager

/**
 * The party feed's card that leads to the multi-voice rooms, with the feed manager's animation for it.
 */
class PartyFeedMultiVoiceBinder(roomPage: String) : PartyFeedEntranceBinder<PartyFeedMultiVoiceEntrance>(roomPage, "multi_deeplink_card") {
    override fun entranceDrawable(): SVGADrawable? = PartyFeedManager.getMultiVoiceEntrance()?.let { SVGADrawable(it) }
}
