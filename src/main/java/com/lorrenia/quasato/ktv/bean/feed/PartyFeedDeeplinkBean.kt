package com.lorrenia.quasato.ktv.bean.feed

import com.google.gson.annotations.SerializedName

/**
 * A link entry of the party feed: its text, picture and where it leads. Types 1 to 4 are the feed's
 * entrances (live, ranking, multi voice, voice challenge), each shown by a row of its own.
 */
open class PartyFeedDeeplinkBean : BasePartyFeedBean() {
    @JvmField
    @SerializedName("type")
    var type: Int = 0

    @JvmField
    @SerializedName("desc")
    var desc: String? = null

    @JvmField
    @SerializedName("link")
    var link: String? = null

    @JvmField
    @SerializedName("img_url")
    var imgUrl: String? = null

    fun toLiveEntrance(): PartyFeedLiveEntrance = copyTo(PartyFeedLiveEntrance())

    fun toRankingEntrance(): PartyFeedRankingEntrance = copyTo(PartyFeedRankingEntrance())

    fun toMultiVoiceEntrance(): PartyFeedMultiVoiceEntrance = copyTo(PartyFeedMultiVoiceEntrance())

    fun toVoiceChallengeEntrance(): PartyFeedVoiceChallengeEntrance = copyTo(PartyFeedVoiceChallengeEntrance())

    private fun <T : PartyFeedDeeplinkBean> copyTo(entrance: T): T {
        entrance.feedPos = feedPos
        entrance.rInfo = rInfo
        entrance.type = type
        entrance.desc = desc
        entrance.link = link
        entrance.imgUrl = imgUrl
        return entrance
    }
}

/** The feed's way to the live rooms. */
class PartyFeedLiveEntrance : PartyFeedDeeplinkBean()

/** The feed's way to the rankings. */
class PartyFeedRankingEntrance : PartyFeedDeeplinkBean()

/** The feed's way to the multi-voice rooms. */
class PartyFeedMultiVoiceEntrance : PartyFeedDeeplinkBean()

/** The feed's way to the voice challenge. */
class PartyFeedVoiceChallengeEntrance : PartyFeedDeeplinkBean()
