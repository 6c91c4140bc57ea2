/*
 * Gson model of the task payload: base URL, tips, the TaskBean list, and daily and weekly points,
 * both parsed with DailyPointsBean.
 */
package com.lorrenia.quasato.task.bean

import com.google.gson.annotations.SerializedName

class PlatformTaskBean {

    @SerializedName("base_url")
    var baseUrl: String? = null

    @SerializedName("tips")
    var tips: String? = null

    @SerializedName("tasks")
    var taskBean: List<TaskBean>? = null

    @SerializedName("daily_points")
    var dailyPoints: DailyPointsBean? = null

    @SerializedName("weekly_points")
    var weeklyPoints: DailyPointsBean? = null
}
