package com.lorrenia.quasato.task.bean

import com.google.gson.annotations.SerializedName

/**
 * One point on the task progress bar: the progress value where it sits, its state (0 closed with
 * awards to show, 1 ready to open, 2 opened) and its words, its two icons and the awards it holds.
 */
class PointsBean {

    @SerializedName("value")
    var value: String? = null

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("opened_icon")
    var openedIcon: String? = null

    @SerializedName("not_opened_icon")
    var notOpenedIcon: String? = null

    @SerializedName("awards")
    var awards: AwardsBean? = null

    /** The point's state in words, shown under a weekly point. */
    @SerializedName("status_des")
    var statusDes: String? = null
}
