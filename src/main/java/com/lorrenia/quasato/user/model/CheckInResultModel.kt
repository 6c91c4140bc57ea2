package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Reply to a check-in. */
class CheckInResultModel {
    @SerializedName("have_checked_in")
    var haveCheckedIn: Boolean? = null
}
