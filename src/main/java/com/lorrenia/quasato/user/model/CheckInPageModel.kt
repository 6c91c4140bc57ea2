package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/**
 * The check-in page: the award balance with its title image, the week's award entries, how many
 * days are checked in, whether today is, the notes and the VIP banner text.
 */
class CheckInPageModel {
    @SerializedName("have_checked_in")
    var haveCheckedIn: Boolean? = null

    @SerializedName("have_checked_count")
    var haveCheckedCount: Int? = null

    @SerializedName("check_in_award_title_image")
    var checkInAwardTitleImage: String? = null

    @SerializedName("check_in_award_num")
    var checkInAwardNum: Int? = null

    @SerializedName("check_in_award_list")
    var checkInAwardList: ArrayList<CheckInAwardModel>? = null

    @SerializedName("check_in_note_list")
    var checkInNoteList: List<String>? = null

    @SerializedName("vip_description")
    var vipDescription: String? = null
}
