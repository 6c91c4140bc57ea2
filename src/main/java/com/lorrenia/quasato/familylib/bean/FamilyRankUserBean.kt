package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel

/** A member's place in a family ranking and the score that earned it. */
class FamilyRankUserBean {
    @SerializedName("user")
    var user: UserModel? = null

    @SerializedName("rank")
    var rank: Int? = null

    @SerializedName("rank_score")
    var rankScore: String? = null
}
