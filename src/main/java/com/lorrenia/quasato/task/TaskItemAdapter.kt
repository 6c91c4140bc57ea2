/*
 * Binds each TaskBean to one row. The key goes to the title, the value to the points text and
 * statusDes to the action view. A tap on the action hands the bean's deepLinkUrl to
 * UrlRouter.openUrl with the tapped view's context. Rows come from item_platform_task, and
 * TaskViewHolder keeps their three text views.
 */
package com.lorrenia.quasato.task

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.R
import com.lorrenia.quasato.task.bean.TaskBean
import com.quavarex.lego.d_2

/** A task's row on the daily tasks page: the task, the points it earns and its state, whose button opens the task's page. */
class TaskItemAdapter : d_2<TaskItemAdapter.TaskViewHolder, TaskBean>() {

    /**
     * Inflates with attachToRoot false, so the list adds the row itself; the parent is passed only
     * for its layout params.
     */
    override fun a(parent: ViewGroup): TaskViewHolder =
            TaskViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_platform_task, parent, false))

    override fun a(holder: TaskViewHolder, model: TaskBean) {
        holder.title.text = model.key
        holder.value.text = model.value
        holder.action.text = model.statusDes
        // The listener is set again at each bind, so a recycled row opens the link of the task it
        // shows now, not of one bound to it earlier.
        holder.action.setOnClickListener { UrlRouter.openUrl(it.context, model.deepLinkUrl) }
    }

    /**
     * Looks up each text view once, when the holder is made, so binding only sets text.
     */
    class TaskViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.txt_task_title)
        val value: TextView = view.findViewById(R.id.txt_task_value)
        val action: TextView = view.findViewById(R.id.txt_task_action)
    }
}
