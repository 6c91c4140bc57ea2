package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * The answer to a bid: the bidder's star light after it.
 */
class BiddingResponseBean {
    @JvmField
    @SerializedName("star_light")
    var starLight: Float = 0F
}
