package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** The server's answer with the user's silver, gold and diamonds. */
class FamilyUserBankResponseBean {
    @SerializedName("item")
    var item: FamilyUserBankBean? = null
}
