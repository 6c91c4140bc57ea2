/*
 * Renders one level task row with an icon, a name, the experience gain and a status button. The
 * override that takes a ViewGroup inflates the task item layout into a TaskItemHolder, and the
 * other override passes the data to bind. bind stores the item in taskItem and switches the status
 * button between the completed style and the "go" style. When the enabled button is clicked, the
 * listener opens the task's deeplink, logs a click, and finishes the host activity.
 */
package com.lorrenia.voicex.user.adapter

import android.app.Activity
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.quavarex.lego.ItemDelegate
import com.lorrenia.common.view.avatar.BorderTransformation
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.R
import com.lorrenia.voicex.user.bean.TaskItemData

class TaskItemDelegate : ItemDelegate<TaskItemData, TaskItemDelegate.TaskItemHolder>() {

    override fun a(vp: ViewGroup): TaskItemHolder {
        return TaskItemHolder(
            LayoutInflater.from(vp.context)
                .inflate(R.layout.item_my_level_task_item, vp, false)
        )
    }

    override fun a(viewHolder: TaskItemHolder, data: TaskItemData) {
        viewHolder.bind(data)
    }

    inner class TaskItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivTaskIcon: ImageView by bindView(R.id.task_icon)
        private val tvTaskName: TextView by bindView(R.id.task_name)
        private val tvTaskExp: TextView by bindView(R.id.task_exp)
        private val tvTaskStatus: TextView by bindView(R.id.task_status)

        private var taskItem: TaskItemData? = null

        init {
            // The listener is on the status view only, not the whole row. bind disables that view
            // for completed tasks, so their clicks never reach this code.
            tvTaskStatus.setOnClickListener {
                taskItem?.let {
                    itemView.context.apply {
                        UrlRouter.openUrl(this, it.deeplink)
                        EventLogger.getInstance().logClick(
                            "level_page",
                            "level_to_finish",
                            null,
                            mutableMapOf<String, Any?>().apply {
                                put("task_id", it.taskId)
                            })
                        // The page is closed only when the item view's context is itself an
                        // Activity. Any other context leaves the page open after the deeplink
                        // opens.
                        if (this is Activity) {
                            finish()
                        }
                    }
                }
            }
        }

        fun bind(data: TaskItemData) {
            taskItem = data

            if (!ActivityHelper.isContextDestroyed(itemView.context)) {
                ImageLoader2.with(itemView.context)
                        .load(data.taskIcon)
                        .transform(CenterCrop(), BorderTransformation(R.color.white, 0f))
                        .into(ivTaskIcon)
            }

            tvTaskName.text = data.taskName

            // For example, a taskExp of 20 shows the experience label followed by " +20".
            tvTaskExp.text = "${ResourceUtils.getString(R.string.voicex_task_exp)} +${data.taskExp}"

            // Both branches set color, background, text, typeface and enabled state. Recycled
            // holders would otherwise keep the previous task's button state.
            if (data.isCompleted) {
                tvTaskStatus.apply {
                    setTextColor(ResourceUtils.getColor(R.color.c_FF9197A3))
                    background = null
                    text = ResourceUtils.getString(R.string.voicex_task_completed)
                    typeface = Typeface.DEFAULT
                    isEnabled = false
                }
            } else {
                tvTaskStatus.apply {
                    setTextColor(ResourceUtils.getColor(R.color.c_FF8153E7))
                    setBackgroundResource(R.drawable.bg_my_level_task_go)
                    text = ResourceUtils.getString(R.string.voicex_task_go)
                    typeface = Typeface.DEFAULT_BOLD
                    isEnabled = true
                }
            }

            // Runs on every bind, so a row is logged again each time it is rebound.
            EventLogger.getInstance().logShow(
                "level_page",
                "level_to_finish",
                null,
                mutableMapOf<String, Any?>().apply {
                    put("task_id", data.taskId)
                })
        }
    }
}
