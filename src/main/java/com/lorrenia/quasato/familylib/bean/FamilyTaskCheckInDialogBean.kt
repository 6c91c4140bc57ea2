package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** The server's answer to a check-in or a received task reward. */
class FamilyTaskCheckInDialogBean {
    @SerializedName("data")
    var data: FamilyTaskCheckInDialogDataBean? = null
}
