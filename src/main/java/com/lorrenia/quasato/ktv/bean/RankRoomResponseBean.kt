/*
 * A room ranking response: rule text, the ranked rooms and two time fields, on top of
 * BaseResponseBean's fields.
 */
package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.framework.network.model.BaseResponseBean

class RankRoomResponseBean : BaseResponseBean() {
    @SerializedName("rule")
    var rule: RankRuleBean? = null

    @SerializedName("list")
    var list: List<RankRoomBean>? = null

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
