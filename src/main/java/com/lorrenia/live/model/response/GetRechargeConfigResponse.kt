/*
 * Gson-mapped recharge dialog configs, keyed by an int type.
 */
package com.lorrenia.live.model.response

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.RechargeDialogConfig

class GetRechargeConfigResponse : BaseResponse() {
    @JvmField
    @SerializedName("data")
    var data: Map<Int, RechargeDialogConfig>? = null
    /**
     * Returns null when data is absent or has no entry for type.
     */
    fun getRechargeDialogConfig(type: Int): RechargeDialogConfig? {
        return data?.get(type)
    }
}
