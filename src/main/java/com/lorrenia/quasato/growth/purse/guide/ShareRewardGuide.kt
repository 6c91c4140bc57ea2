/*
 * Share-task guide. show passes the list to QueuedGuide, with its index as priority, and opens the
 * dialog. showOnView points the shared helper popup at whatever view the caller gives.
 */
package com.lorrenia.quasato.growth.purse.guide

import android.content.Context
import android.view.View
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.growth.purse.TaskInfo

class ShareRewardGuide(queue: ArrayList<TaskInfo>, private val priority: Int) : QueuedGuide(queue) {
    override fun getPriority(): Int = priority

    override fun getGuideName(): String {
        return "ShareRewardGuide"
    }

    companion object {
        fun show(ctx: Context, model: TaskInfo, queue: ArrayList<TaskInfo>, index: Int) {
            ShareRewardGuide(queue, index).show(ctx, model)
        }

        /**
         * Always returns true, since the caller supplies the view.
         */
        fun showOnView(view: View): Boolean {
            RewardGuide.helper.showGuide(view, ResourceUtils.getString(R.string.guide_grow_share_tip))
            return true
        }
    }
}
