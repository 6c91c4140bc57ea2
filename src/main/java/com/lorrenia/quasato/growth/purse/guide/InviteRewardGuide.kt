/*
 * Guide for the invite task in the QueuedGuide rotation that is enabled only for logged-in users
 * and has its own lifetime show cap, taken from the task's count.
 */
package com.lorrenia.quasato.growth.purse.guide

import android.content.Context
import com.lorrenia.quasato.growth.purse.TaskInfo
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences

class InviteRewardGuide(queue: ArrayList<TaskInfo>, private val priority: Int) : QueuedGuide(queue) {
    override fun getPriority(): Int = priority

    override fun getEnabled(): Boolean {
        return UserManager.isLoggedIn()
    }

    override fun onShown() {
        super.onShown()
        // This count is kept on top of the shared daily counter and the position advance that
        // super performs.
        UserPreferences.rewardGuideAfterLoginInviteShowTimes++
    }

    override fun canShow(): Boolean {
        // Example: with count 3 the guide stops after its third show; a null model gives a cap of
        // 0, so it never shows.
        if (UserPreferences.rewardGuideAfterLoginInviteShowTimes >= (currentModel?.count ?: 0)) {
            return false
        }
        return super.canShow()
    }

    override fun getGuideName(): String {
        return "InviteRewardGuide"
    }

    companion object {
        fun show(ctx: Context, model: TaskInfo, queue: ArrayList<TaskInfo>, priority: Int) {
            InviteRewardGuide(queue, priority).show(ctx, model)
        }
    }
}
