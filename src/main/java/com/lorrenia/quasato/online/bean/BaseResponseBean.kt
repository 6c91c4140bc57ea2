package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * A server answer that wraps its payload: [data], or [errorMsg] when the request failed.
 */
class BaseResponseBean<T> {
    @JvmField
    @SerializedName("data")
    var data: T? = null

    @JvmField
    @SerializedName("error_msg")
    var errorMsg: String? = null
}
