package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * 升级后得到奖励通知
 * */
data class LevelIncreaseBean(

        @SerializedName("level")
        var level: Int,

        @SerializedName("id")
        var rewardId: Int,

        @SerializedName("type")
        var rewardType: Int,

        @SerializedName("title")
        var rewardTitle: String,

        @SerializedName("deeplink")
        var deeplink: String,

        @SerializedName("is_all_finished")
        var isAllFinished: Boolean

) {

}
