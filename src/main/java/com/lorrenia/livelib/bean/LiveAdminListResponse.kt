/*
 * Gson maps the answer's "data" object onto Data, whose admin list holds the room's admins.
 */
package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.response.BaseResponse
import com.lorrenia.quasato.user.model.BaseUserModel

/**
 * A live room's admins.
 */
class LiveAdminListResponse : BaseResponse() {
    @SerializedName("data")
    @JvmField
    var data: Data? = null

    class Data {
        /**
         * Null when the JSON omits the key.
         */
        @SerializedName("admin")
        @JvmField
        var admin: List<BaseUserModel>? = null
    }
}
