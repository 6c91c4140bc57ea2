/*
 * Gson model holding one TaskInfo under the task_msg JSON key.
 */
package com.lorrenia.quasato.growth.purse

import com.google.gson.annotations.SerializedName

class TaskMsgWrapper {
    @SerializedName("task_msg")
    var taskMsg: TaskInfo? = null
        private set
}
