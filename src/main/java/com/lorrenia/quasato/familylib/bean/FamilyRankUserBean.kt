package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.AdvanceUserModel

/** A member's place in a family ranking and the score that earned it; the member with the decorations that the row's tail lights show. */
class FamilyRankUserBean {
    @SerializedName("user")
    var user: AdvanceUserModel? = null

    @SerializedName("rank")
    var rank: Int? = null

    @SerializedName("rank_score")
    var rankScore: String? = null
}
