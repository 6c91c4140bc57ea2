/*
 * Wraps a non-null reward list as one immutable value.
 */
package com.lorrenia.voicex.user.bean

data class TaskRewardListBean(
    val rewardList: List<TaskRewardItemData>
)
