package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** How a family ranking is counted. */
class FamilyRankAboutBean {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("content")
    var content: String? = null
}
