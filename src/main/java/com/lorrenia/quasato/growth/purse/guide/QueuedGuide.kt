package com.lorrenia.quasato.growth.purse.guide

import android.content.Context
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.quasato.growth.purse.TaskInfo
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.prompt.LoginPromptManager
import kotlin.math.min

/**
 * All guides sharing one persisted position take turns; each shows only when that position, reduced
 * modulo the queue's size, equals its priority. The queue must not be empty.
 */
abstract class QueuedGuide(private val queue: ArrayList<TaskInfo>) : RewardGuide() {
    protected var currentModel: TaskInfo? = null
        private set

    abstract fun getPriority(): Int

    override fun show(ctx: Context, model: TaskInfo) {
        currentModel = model
        super.show(ctx, model)
    }

    /**
     * Counts today's show, passes the turn to the next slot, and stamps the time used for the
     * daily reset.
     */
    override fun onShown() {
        UserPreferences.rewardGuideAfterLogintTodayShowTimes++
        advanceIndex()
        UserPreferences.rewardGuideAfterLoginShowTime = System.currentTimeMillis()
    }

    override fun canShow(): Boolean {
        if (!LoginPromptManager.shouldShowPromo()) {
            return false
        }
        if (!getEnabled()) {
            return false
        }
        // Daily counter restarts when the last show was not today
        if (!DateUtils2.isToday(UserPreferences.rewardGuideAfterLoginShowTime)) {
            UserPreferences.rewardGuideAfterLogintTodayShowTimes = 0
        }
        // The daily cap is the smaller of 5 and the pending tasks, e.g. 3 unfinished tasks allow 3
        // shows a day.
        if (UserPreferences.rewardGuideAfterLogintTodayShowTimes >= min(5, countPending())) {
            return false
        }
        if (getPriority() != UserPreferences.rewardGuideAfterLoginCurrentPosition % queue.size) {
            return false
        }
        // A completed task gives up its turn so the next slot can show.
        if (currentModel?.complete == true) {
            advanceIndex()
            return false
        }
        return true
    }

    private fun advanceIndex() {
        UserPreferences.rewardGuideAfterLoginCurrentPosition++
        UserPreferences.rewardGuideAfterLoginCurrentPosition %= queue.size
    }

    private fun countPending(): Int {
        // Null entries count as pending.
        return queue.count { it?.complete != true }
    }
}
