/*
 * One task from the level response, with id, description, icon, experience, completion flag and
 * deep link.
 */
package com.lorrenia.voicex.user.bean

import com.google.gson.annotations.SerializedName

class TaskItemData {
    /**
     * Stays -1 when the id key is absent.
     */
    @SerializedName("id")
    var taskId: Int = -1
    @SerializedName("description")
    var taskName: String? = null
    @SerializedName("image")
    var taskIcon: String? = null
    @SerializedName("exp")
    var taskExp: Int = 0   //任务经验值
    @SerializedName("is_finished")
    var isCompleted: Boolean = false

    @SerializedName("deep_link")
    var deeplink: String? = ""
}
