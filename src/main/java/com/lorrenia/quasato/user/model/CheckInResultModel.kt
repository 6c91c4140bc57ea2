package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Reply to a check-in: the award it added and the new balance. */
class CheckInResultModel {
    @SerializedName("have_checked_in")
    var haveCheckedIn: Boolean? = null

    @SerializedName("increase_award_num")
    var increaseAwardNum: Int? = null

    @SerializedName("total_award_num")
    var totalAwardNum: Int? = null
}
