/*
 * Guide for the push task in the QueuedGuide rotation that has RewardTaskManager check push
 * settings each time the dialog check runs, then defers to the base check.
 */
package com.lorrenia.quasato.growth.purse.guide

import android.content.Context
import com.lorrenia.quasato.growth.purse.RewardTaskManager
import com.lorrenia.quasato.growth.purse.TaskInfo
import com.lorrenia.quasato.growth.purse.dialog.RewardTipsDialog

class PushRewardGuide(queue: ArrayList<TaskInfo>, private val priority: Int) : QueuedGuide(queue) {
    override fun getPriority(): Int = priority

    override fun canShow(dialog: RewardTipsDialog): Boolean {
        // This runs before the base result is known, so it happens even when the guide then does
        // not show.
        RewardTaskManager.checkPushOpen()
        return super.canShow(dialog)
    }

    override fun getGuideName(): String {
        return "PushRewardGuide"
    }

    companion object {
        fun show(ctx: Context, model: TaskInfo, queue: ArrayList<TaskInfo>, priority: Int) {
            PushRewardGuide(queue, priority).show(ctx, model)
        }
    }
}
