package com.lorrenia.quasato.ktv.bean.feed

/**
 * The banner block of the party feed.
 */
class PartyFeedBannerBean {
    /** The position in the feed list; set locally. */
    @JvmField
    @Transient
    var posInList: Int = 0
}
