/*
 * Wraps a non-null task list as one immutable value.
 */
package com.lorrenia.voicex.user.bean

data class TaskListBean(
    val taskList : List<TaskItemData>
) {

}
