/*
 * Holds one reward entry that Gson maps from JSON by pairing snake_case keys with properties; text
 * has no annotation, so its JSON key is text.
 */
package com.lorrenia.quasato.rewarded.bean

import com.google.gson.annotations.SerializedName

class AdRewardBean {
    companion object {
        const val TYPE_DIAMOND = "diamond"
        const val TYPE_SILVER = "silver"
        const val TYPE_GOLD = "gold"
    }

    @SerializedName("reward_icon")
    var rewardIcon: String? = null

    @SerializedName("reward_type")
    var rewardType: String? = null

    /**
     * rewardNum stays 0 when reward_num is missing, because the class has a no-arg constructor
     * that runs this initializer before Gson fills the fields.
     */
    @SerializedName("reward_num")
    var rewardNum: Int = 0

    var text: String? = null
}
