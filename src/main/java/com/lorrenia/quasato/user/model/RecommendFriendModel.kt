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

    /** How many of the user's Facebook friends and contacts use the app (null when unknown). */
    @JvmField
    @SerializedName("facebook_friend_num")
    var facebookFriendNum: Int? = null

    @JvmField
    @SerializedName("contact_friend_num")
    var contactFriendNum: Int? = null
}
