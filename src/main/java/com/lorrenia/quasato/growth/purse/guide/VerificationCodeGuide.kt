/*
 * Invite-code verification guide: only a dialog, passed to QueuedGuide with the index from show as
 * its priority, with no on-screen pointer, unlike the share, singing and viewing guides.
 */
package com.lorrenia.quasato.growth.purse.guide

import android.content.Context
import com.lorrenia.quasato.growth.purse.TaskInfo

/**
 * 验证邀请码任务
 * */
class VerificationCodeGuide(queue: ArrayList<TaskInfo>, private val priority: Int) : QueuedGuide(queue) {
    override fun getPriority(): Int = priority

    override fun getGuideName(): String {
        return "VerificationCodeGuide"
    }

    companion object {
        fun show(ctx: Context, model: TaskInfo, queue: ArrayList<TaskInfo>, index: Int) {
            VerificationCodeGuide(queue, index).show(ctx, model)
        }
    }

}
