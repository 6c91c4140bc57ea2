/*
 * Pairs a purse task type with its optional task message wrapper.
 */
package com.lorrenia.quasato.growth.purse

data class TaskDialogBean(val taskName: PurseTaskType, val taskInfo: TaskMsgWrapper?)
