package com.lorrenia.quasato.ktv.bean.feed

import com.google.gson.annotations.SerializedName

/**
 * A link entry of the party feed: its text and where it leads.
 */
class PartyFeedDeeplinkBean {
    @JvmField
    @SerializedName("desc")
    var desc: String? = null

    @JvmField
    @SerializedName("link")
    var link: String? = null

    /** The position in the feed list; set locally. */
    @JvmField
    @Transient
    var posInList: Int = 0
}
