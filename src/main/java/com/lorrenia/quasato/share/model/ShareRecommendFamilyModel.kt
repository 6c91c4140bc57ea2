package com.lorrenia.quasato.share.model

import com.google.gson.annotations.SerializedName

/**
 * A family suggested to share a recording with.
 */
class ShareRecommendFamilyModel {
    @SerializedName("family_id")
    var familyId: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("icon")
    var icon: String? = null
}
