package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** A card of family tasks: its kind, its title and tips, and its tasks. */
open class FamilyTaskBean() : FamilyTaskBaseBean() {
    @SerializedName("type")
    var type: String = ""

    @SerializedName("value")
    var value: String? = null

    @SerializedName("tips")
    var tips: String = ""

    @SerializedName("list")
    var list: ArrayList<FamilyTaskListBean>? = null

    /** 1 when the user is in the family, so the card's tasks are open to the user. */
    @SerializedName("is_join_family")
    var isJoinFamily: Int? = null

    /** A copy of [task], as a card of another kind. */
    constructor(task: FamilyTaskBean) : this() {
        type = task.type
        value = task.value
        tips = task.tips
        list = task.list
        isJoinFamily = task.isJoinFamily
    }
}
