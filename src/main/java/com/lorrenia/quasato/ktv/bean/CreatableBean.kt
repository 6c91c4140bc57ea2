package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * Whether the user may create a room, and the coins that creating one costs (0: free).
 */
class CreatableBean {
    @JvmField
    @SerializedName("creatable")
    var creatable: Boolean = false

    @JvmField
    @SerializedName("coin_cost")
    var coinCost: Int = 0
}
