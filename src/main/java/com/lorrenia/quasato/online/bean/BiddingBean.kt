package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * A bid to become a room's guardian: what it costs.
 */
class BiddingBean {
    @JvmField
    @SerializedName("cost")
    var cost: Float = 0F
}
