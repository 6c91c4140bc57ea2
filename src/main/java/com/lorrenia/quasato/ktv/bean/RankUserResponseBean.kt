/*
 * A user ranking response with the same rule, time and limit fields as the room ranking, but its
 * list holds RankUserBean entries; the class is open for subclassing.
 */
package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.framework.network.model.BaseResponseBean

open class RankUserResponseBean : BaseResponseBean() {
    @SerializedName("rule")
    var rule: RankRuleBean? = null

    @SerializedName("list")
    var list: List<RankUserBean>? = null

    @SerializedName("end_time")
    var endTime: Long = 0L

    @SerializedName("now_time")
    var nowTime: Long = 0L

    /**
     * Stays 20 when the response omits limit_count.
     */
    @SerializedName("limit_count")
    var limitCount: Int = 20
}
