package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.adapter.FamilyCardAdapter

/** People (and families) recommended to a user to follow. */
class RecommendFriendModel {
    @JvmField
    @SerializedName("users")
    var friends: List<RecommendFriendItem>? = null

    @JvmField
    @SerializedName("families")
    var families: List<FamilyCardAdapter.FamilyCardModel>? = null
}
