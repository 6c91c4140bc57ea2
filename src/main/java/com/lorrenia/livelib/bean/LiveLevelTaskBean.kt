package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.response.BaseResponse

/**
 * A host's level tasks (the starter tasks that open the broadcaster level): each one's title and
 * text and how far the host has come of its target.
 */
class LiveLevelTaskBean : BaseResponse() {
    @SerializedName("data")
    @JvmField
    var data: Data? = null

    class Data {
        @SerializedName("level_tasks")
        @JvmField
        var levelTasks: List<LevelTask>? = null
    }

    class LevelTask {
        @SerializedName("title")
        var title: String? = null

        @SerializedName("description")
        var description: String? = null

        @SerializedName("progress")
        var progress: Int = 0

        @SerializedName("target")
        var target: Int = 0
    }
}
