/*
 * Gson-mapped response with three room lists under "follow", "history" and "admin_list"; only the
 * admin list is mutable and typed as AdminOfRoomBean.
 */
package com.lorrenia.voicex.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedRoomBean

class RelatedRoomFeedResponse {
    @SerializedName("follow")
    @JvmField
    var follow: List<PartyFeedRoomBean>? = null
    @SerializedName("history")
    @JvmField
    var history: List<PartyFeedRoomBean>? = null
    @SerializedName("admin_list")
    @JvmField
    var adminList: MutableList<AdminOfRoomBean>? = null
}
