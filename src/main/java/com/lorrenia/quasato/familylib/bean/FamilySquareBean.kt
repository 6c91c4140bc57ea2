package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.TabBean

/** The family square's tabs (recommended families, the experience rank) and the rank's rules. */
class FamilySquareBean(
    @SerializedName("tab_list") val tabLists: List<TabBean>? = null,
    @SerializedName("rules") val rules: ArrayList<String>? = null
)
