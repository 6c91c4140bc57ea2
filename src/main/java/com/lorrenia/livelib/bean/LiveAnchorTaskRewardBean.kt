package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * What a host task's chest gave: its title and text and the rewards (each one's icon and number).
 */
class LiveAnchorTaskRewardBean {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("reward_list")
    var rewardList: List<Reward>? = null

    class Reward {
        @SerializedName("icon")
        var icon: String? = null

        @SerializedName("num")
        var num: Int = 0
    }
}
