/*
 * Gson envelope for the task response: error message, tips, dm_error code and a PlatformTaskBean
 * payload, which TaskView.showTaskList receives.
 */
package com.lorrenia.quasato.task.bean

import com.google.gson.annotations.SerializedName

class DataBean {

    @SerializedName("error_msg")
    var errorMsg: String? = null


    @SerializedName("tips")
    var tips: String? = null

    @SerializedName("dm_error")
    var dmError: Int = 0

    @SerializedName("data")
    var data: PlatformTaskBean? = null

}
