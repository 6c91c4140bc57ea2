package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** A page of one of a family's member rankings, with the ranking's about text on the first page. */
class FamilyRankBean {
    @SerializedName("items")
    var items: List<FamilyRankUserBean>? = null

    @SerializedName("rank_about")
    var rankAbout: FamilyRankAboutBean? = null

    /** The next page's address; null on the last page. */
    @SerializedName("callback")
    var callback: String? = null
}
