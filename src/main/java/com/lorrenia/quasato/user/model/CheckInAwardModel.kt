/*
 * Gson fills one day's entry of the check-in page into this class; each field stays null when the
 * server leaves its key out.
 */
package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** One day's award on the check-in page. */
class CheckInAwardModel {
    @SerializedName("award_type")
    var awardType: Int? = null

    @SerializedName("check_in_award_image")
    var checkInAwardImage: String? = null

    @SerializedName("check_in_award_description")
    var checkInAwardDescription: String? = null

    @SerializedName("have_checked_in")
    var haveCheckedIn: Boolean? = null
}
