package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.familylib.R

/** One task of a card: its progress, its rewards and what its button does. */
class FamilyTaskListBean {
    @SerializedName("key")
    var key: String? = null

    @SerializedName("value")
    var value: String? = null

    /** How far the user got, of [num]; 0 for a task without a count. */
    @SerializedName("total")
    var total: Int = 0

    @SerializedName("num")
    var num: Int = 0

    @SerializedName("is_reward_ad")
    var isRewardAd: Int = 0

    @SerializedName("ad_place")
    var adPlace: String? = null

    @SerializedName("reward")
    var reward: List<FamilyTaskRewardBean>? = null

    @SerializedName("reward_des")
    var rewardDes: String? = null

    /** -1 locked, 0 to do, 1 reward to receive, 2 done (3 and 4: finished or over for today). */
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("status_des")
    var statusDes: String? = null

    @SerializedName("deeplink")
    var deepLinkUrl: String? = null

    @SerializedName("completed")
    var completed: FamilyTaskCompleteBean? = null

    /** Whether the task's row was logged as shown. */
    @Transient
    var hasLogShow: Boolean = false

    companion object {
        /** The colours of the rewards' amounts, by the reward's kind: silver, gold, diamonds, experience. */
        val moneyColor = intArrayOf(R.color.family_task_money_silver, R.color.family_task_money_gold,
                R.color.family_task_money_diamond, R.color.family_task_money_exp)

        /** The place of a reward's kind (1 silver, 2 gold, 3 diamonds, 4 experience) in [moneyColor]. */
        fun getPositionByType(type: Int?): Int = ((type ?: 1) - 1).coerceIn(0, moneyColor.size - 1)
    }
}
