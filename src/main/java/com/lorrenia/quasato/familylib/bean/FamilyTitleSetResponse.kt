package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** Why a title was not given; empty when it was. */
class FamilyTitleSetResponse {
    @SerializedName("reason")
    var reason: String? = null
}
