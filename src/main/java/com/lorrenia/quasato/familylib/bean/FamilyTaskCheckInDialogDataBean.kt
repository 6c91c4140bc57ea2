package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** A received reward: the task's new status, the rewards, today's experience and the user's new bank. */
class FamilyTaskCheckInDialogDataBean {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("status_des")
    var statusDes: String? = null

    @SerializedName("reward")
    var reward: List<FamilyTaskRewardBean>? = null

    @SerializedName("ratio")
    var ratio: String = ""

    /** The address that the rewards' icons are relative to. */
    @SerializedName("base_url")
    var baseUrl: String? = null

    @SerializedName("today_exp_info")
    var todayExpInfo: FamilyTaskCheckInDialogExpInfoBean? = null

    @SerializedName("user_bank")
    var userBank: FamilyUserBankBean? = null

    /** The rewarded ad offered after a check-in, if any. */
    @SerializedName("ad")
    var ad: Ad? = null

    class Ad {
        /** 0 while its reward is still to be collected. */
        @SerializedName("is_collected")
        var isCollected: Int = 0

        @SerializedName("place")
        var place: String? = null

        @SerializedName("status_des")
        var statusDes: String? = null

        @SerializedName("text")
        var text: String? = null
    }
}
