package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** The user's silver, gold and diamonds, as the task pages show them. */
class FamilyUserBankBean {
    @SerializedName("silver")
    var silver: String? = null

    @SerializedName("gold")
    var gold: String? = null

    @SerializedName("diamond")
    var diamond: String? = null
}
