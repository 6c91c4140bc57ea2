/*
 * Singing-task guide built like the other queued guides: the index given to show becomes its
 * priority. showOnActivity points the shared helper popup at the view tagged sing_button under the
 * activity's content.
 */
package com.lorrenia.quasato.growth.purse.guide

import android.app.Activity
import android.content.Context
import android.view.View
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.growth.purse.TaskInfo

/**
 * 唱歌任务
 * */
class SingRewardGuide(queue: ArrayList<TaskInfo>, private val priority: Int) : QueuedGuide(queue) {
    override fun getPriority(): Int = priority

    override fun getGuideName() = "SingRewardGuide"

    companion object {
        fun show(ctx: Context, model: TaskInfo, queue: ArrayList<TaskInfo>, index: Int) {
            SingRewardGuide(queue, index).show(ctx, model)
        }

        fun showOnActivity(activity: Activity?): Boolean {
            // findViewWithTag matches by equals, so the tag must be exactly the string
            // sing_button; a null activity or missing view gives false.
            val view = activity?.findViewById<View>(android.R.id.content)?.findViewWithTag<View>("sing_button")
            if (view != null) {
                RewardGuide.helper.showGuide(view, ResourceUtils.getString(R.string.sing_grow_guide_tip))
                return true
            }
            return false
        }
    }
}
