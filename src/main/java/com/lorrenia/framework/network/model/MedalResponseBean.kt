/*
 * Holds a JSON response's error code and message, which Gson maps from the "error" and "error_msg"
 * keys.
 */
package com.lorrenia.framework.network.model

import com.google.gson.annotations.SerializedName

class MedalResponseBean {
    // 返回的错误码
    @JvmField
    @SerializedName("error")
    var error: Int = 0

    @JvmField
    @SerializedName("error_msg")
    var errorMsg: String = ""
}
