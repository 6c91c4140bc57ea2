package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * One page of a room's ranking; callback is the link to the next page, empty on the last one.
 */
class PartyRankingList {
    @JvmField
    @SerializedName("user_list")
    var userList: List<PartyRankingUserModel>? = null

    @JvmField
    @SerializedName("score_type")
    var scoreType: Int = 0

    @JvmField
    @SerializedName("description")
    var description: String? = null

    @JvmField
    @SerializedName("callback")
    var callback: String? = null
}
