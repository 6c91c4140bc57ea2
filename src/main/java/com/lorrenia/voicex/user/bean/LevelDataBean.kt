/*
 * Holds the level response as Gson parses it: current level, experience figures, max and next
 * level, the task and reward lists, and whether all tasks are finished.
 */
package com.lorrenia.voicex.user.bean

import com.google.gson.annotations.SerializedName

class LevelDataBean {
    @SerializedName("level")
    var crtLevel = 1
    @SerializedName("pre_exp")
    var preExp = 0
    @SerializedName("exp")
    var crtLevelExp = 0
    @SerializedName("total_exp")
    var nextLevelExp = 0

    @SerializedName("max_level")
    var maxLevel = 1
    @SerializedName("next_level")
    var nextLevel = 0
    @SerializedName("tasks")
    var taskList: List<TaskItemData>? = null

    @SerializedName("rewards")
    var rewardList: List<TaskRewardItemData>? = null

    @SerializedName("is_all_finished")
    var isCompleteAllTask = false

    /**
     * Both levels start at 1, so a bean parsed without level or max_level reports true.
     */
    val isMaxLevel: Boolean
        get() = crtLevel == maxLevel
}
