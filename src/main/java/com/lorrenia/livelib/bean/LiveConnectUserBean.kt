package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.LiveConnectUserModel

/**
 * The users on a call with the host, or asking for one; callback is the next page's cursor (none
 * on the last page).
 */
class LiveConnectUserBean {
    @SerializedName("list")
    @JvmField
    var userList: List<LiveConnectUserModel>? = null

    @SerializedName("callback")
    @JvmField
    var callback: String? = null
}
