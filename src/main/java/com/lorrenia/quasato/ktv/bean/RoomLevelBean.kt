package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * A room's level page: the rewards of its levels; moreLevel links to the page of further levels.
 */
class RoomLevelBean {
    @JvmField
    @SerializedName("more_level")
    var moreLevel: String? = null

    @JvmField
    @SerializedName("level_reward_list")
    var levelRewardList: List<RoomLevelRewardBean>? = null
}
