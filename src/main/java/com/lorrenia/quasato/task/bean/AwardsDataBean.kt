/*
 * Gson envelope for an award response: error message, tips, an integer dm_error code and an
 * AwardsBean payload.
 */
package com.lorrenia.quasato.task.bean

import com.google.gson.annotations.SerializedName

class AwardsDataBean {

    @SerializedName("error_msg")
    var errorMsg: String? = null

    @SerializedName("tips")
    var tips: String? = null

    @SerializedName("dm_error")
    var dmError: Int = 0

    @SerializedName("data")
    var data: AwardsBean? = null

}
