/*
 * Guide for the party task that takes its turn in the QueuedGuide rotation at the priority the
 * caller passes in, with a helper that shows the party tip text anchored to a view.
 */
package com.lorrenia.quasato.growth.purse.guide

import android.content.Context
import android.view.View
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.growth.purse.TaskInfo

class PartyRewardGuide(queue: ArrayList<TaskInfo>, private val priority: Int) : QueuedGuide(queue) {
    override fun getPriority(): Int = priority

    override fun getGuideName(): String {
        return "PartyRewardGuide"
    }

    companion object {
        fun show(ctx: Context, model: TaskInfo, queue: ArrayList<TaskInfo>, priority: Int) {
            PartyRewardGuide(queue, priority).show(ctx, model)
        }

        /**
         * Returns true every time, right after requesting the tip.
         */
        fun showTip(view: View): Boolean {
            RewardGuide.helper.showGuide(view, ResourceUtils.getString(R.string.guide_grow_party_tip))
            return true
        }
    }
}
