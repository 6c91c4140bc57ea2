package com.lorrenia.quasato.share.model

import com.google.gson.annotations.SerializedName

/**
 * A family suggested to the user (after a share or a follow): why, with which icon and text, and
 * the family itself (absent when only the reason is shown).
 */
class ShareRecommendFamilyModel {
    @SerializedName("recommend_reason")
    var recommendReason: String? = null

    @SerializedName("recommend_icon")
    var recommendIcon: String? = null

    @SerializedName("record_desc")
    var recordDesc: String? = null

    @SerializedName("family")
    var family: Family? = null

    class Family {
        @SerializedName("id")
        var id: String? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("cover_url")
        var coverUrl: String? = null

        @SerializedName("level")
        var level: Level? = null
    }

    class Level {
        @SerializedName("icon")
        var icon: String? = null
    }
}
