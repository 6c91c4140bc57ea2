package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.FamilyTitle

/** The titles that a family's managers can give its members. */
class FamilyTitlesBean {
    @SerializedName("titles")
    var titles: List<FamilyTitle>? = null
}
