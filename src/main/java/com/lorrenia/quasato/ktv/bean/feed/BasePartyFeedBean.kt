package com.lorrenia.quasato.ktv.bean.feed

import com.google.gson.annotations.SerializedName

/**
 * An item of the party feed: the feed orders its items by [feedPos] (the server's) and numbers
 * them by [posInList] (their place in the list shown).
 */
open class BasePartyFeedBean {
    @SerializedName("feed_pos")
    var feedPos: Int = 0

    /** The position in the feed list; set locally. */
    @Transient
    var posInList: Int = 0

    /** The server's note on why the item is listed, logged with its showing and clicks. */
    @JvmField
    @SerializedName("r_info")
    var rInfo: String? = null

    /** Its showing has been logged; set locally. */
    @JvmField
    @Transient
    var logged: Boolean = false
}
