/*
 * Viewing-task guide. show hands the list to QueuedGuide with its index as priority.
 * showOnActivity points the shared helper popup at the view under the activity's content that is
 * tagged with the AspectFrameLayout class, and reports whether one was found.
 */
package com.lorrenia.quasato.growth.purse.guide

import android.app.Activity
import android.content.Context
import android.view.View
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.quasato.R
import com.lorrenia.quasato.growth.purse.TaskInfo

/**
 * 观看任务
 * */
class SeeRewardGuide(queue: ArrayList<TaskInfo>, private val priority: Int) : QueuedGuide(queue) {
    override fun getPriority(): Int = priority

    override fun getGuideName() = "SeeRewardGuide"

    companion object {
        fun show(ctx: Context, model: TaskInfo, queue: ArrayList<TaskInfo>, index: Int) {
            SeeRewardGuide(queue, index).show(ctx, model)
        }

        /**
         * Returns false, showing nothing, when the activity is null or no such tagged view exists.
         */
        fun showOnActivity(activity: Activity?): Boolean {
            val view = activity?.findViewById<View>(android.R.id.content)?.findViewWithTag<View>(AspectFrameLayout::class.java)
            if (view != null) {
                RewardGuide.helper.showGuide(view, ResourceUtils.getString(R.string.see_grow_guide_tip))
                return true
            }
            return false
        }
    }
}
