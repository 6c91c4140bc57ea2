package com.lorrenia.chatlib.bean.request

import com.google.gson.annotations.SerializedName

/** The token with which the user connects to the IM. */
class ImTokenBean {
    @SerializedName("im_token")
    @JvmField
    var imToken: String? = null
}
