/*
 * Maps the adList array to pendantList. Unlike its siblings, this class does not extend
 * BaseResponse.
 */
package com.lorrenia.live.model.response

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.PendantInfoModel

/**
 * 请求悬浮按钮的 response
 *
 */
class PendantListResponse {
    @SerializedName("adList")
    var pendantList: List<PendantInfoModel>? = null
}
