package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** The user's family experience of today, free and paid, with today's limits. */
class FamilyTaskCheckInDialogExpInfoBean {
    @SerializedName("free_exp")
    var freeExp: Int = 0

    @SerializedName("cost_exp")
    var costExp: Int = 0

    @SerializedName("free_exp_limit")
    var freeExpLimit: Int = 0

    @SerializedName("cost_exp_limit")
    var costExpLimit: Int = 0

    /** 1 when the reward's experience is paid experience. */
    @SerializedName("type")
    var type: Int = 0
}
