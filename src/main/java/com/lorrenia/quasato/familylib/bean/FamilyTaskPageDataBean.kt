package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.familylib.adapter2.FamilyTaskGroupAdapter

/** The user's family tasks, card by card, as the task page lists them. */
class FamilyTaskPageDataBean {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("list")
        var list: List<FamilyTaskBean>? = null

        /** The cards as the task page's rows show them. */
        val mappedItems: List<FamilyTaskBaseBean>?
            get() = list?.map { FamilyTaskGroupAdapter.FamilyTaskGroupItem(it) }
    }
}
