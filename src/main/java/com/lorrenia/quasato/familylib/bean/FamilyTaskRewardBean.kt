package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** A task's reward: its kind (1 silver, 2 gold, 3 diamonds, 4 experience), amount and icon. */
class FamilyTaskRewardBean {
    @SerializedName("type")
    var type: Int? = null

    @SerializedName("num")
    var num: String? = null

    @SerializedName("icon")
    var icon: String? = null

    /** The reward's multiplier; empty, "0" or "1" when it is not multiplied. */
    @SerializedName("ratio")
    var ratio: String = ""
}
