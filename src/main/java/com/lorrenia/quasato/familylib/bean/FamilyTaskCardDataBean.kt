package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.familylib.adapter2.TaskCardAdapter

/** The user's top task card of a family, as the family home shows it. */
class FamilyTaskCardDataBean {
    @SerializedName("data")
    var data: FamilyTaskBean? = null

    /** The card as the home's task card shows it; null without a card. */
    val mappedItems: FamilyTaskBaseBean?
        get() = data?.let { TaskCardAdapter.TaskItemBean(it) }
}
