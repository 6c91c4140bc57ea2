package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** The check-in page: whether the user has checked in today. */
class CheckInPageModel {
    @SerializedName("have_checked_in")
    var haveCheckedIn: Boolean? = null
}
