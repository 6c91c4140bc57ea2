/*
 * Gson-mapped response whose data field holds a list of StarModel entries.
 */
package com.lorrenia.live.model.response

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.StarModel

class RankContributionResponse : BaseResponse() {
    @SerializedName("data")
    var data: List<StarModel>? = null
}
