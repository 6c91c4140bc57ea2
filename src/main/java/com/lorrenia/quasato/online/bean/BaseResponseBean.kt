package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * A server answer that wraps its payload: [data], or [errorCode] and [errorMsg] when the request failed.
 */
class BaseResponseBean<T> {
    @JvmField
    @SerializedName("error_code")
    var errorCode: Int = 0

    fun isSuccess(): Boolean = errorCode == 0

    @JvmField
    @SerializedName("data")
    var data: T? = null

    @JvmField
    @SerializedName("error_msg")
    var errorMsg: String? = null
}
