package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * 屏幕排行轮播
 */
class RoomTopRankUserResponseBean : RankUserResponseBean() {

    /**
     * 轮播间隔时间
     */
    @SerializedName("interval")
    var looperInterval = 120
}
