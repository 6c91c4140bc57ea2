package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** One title on the titles page: its name, how many members hold it of how many may, and what it is for. */
class FamilyTitleDescItemBean {
    @SerializedName("title")
    var itemTitle: String? = null

    @SerializedName("title_num")
    var titleNum: Int = 0

    @SerializedName("title_max")
    var titleMax: Int = 0

    @SerializedName("text")
    var itemText: String? = null
}
