package com.lorrenia.quasato.sing.bean

import com.google.gson.annotations.SerializedName

/**
 * A party, live or family card in the song library's feed tabs (type "party", "live" or "family"):
 * its cover, name, people and the link it opens.
 */
class FLPInfo {
    @SerializedName("type")
    var type: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("cover_url")
    var coverUrl: String? = null

    @SerializedName("photos")
    var photos: List<String>? = null

    @SerializedName("online_num")
    var onlineNum: Int? = null

    @SerializedName("member_num")
    var memberNum: Int? = null

    @SerializedName("max_member_num")
    var maxMemberNum: Int? = null

    @SerializedName("r_reason")
    var rReason: String? = null

    @SerializedName("action")
    var action: String? = null

    /** Whether the card's exposure was reported. */
    @Transient
    var isShow: Boolean = false
}
