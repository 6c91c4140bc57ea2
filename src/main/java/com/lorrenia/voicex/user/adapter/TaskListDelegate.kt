/*
 * Renders one task list entry as a nested vertical list whose rows are drawn by TaskItemDelegate.
 */
package com.lorrenia.voicex.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.LegoAdapter
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R
import com.lorrenia.voicex.user.bean.TaskListBean

class TaskListDelegate : ItemDelegate<TaskListBean, TaskListDelegate.TaskListHolder>() {

    override fun a(vp: ViewGroup): TaskListHolder {
        return TaskListHolder(
            LayoutInflater.from(vp.context)
                .inflate(R.layout.item_my_level_task, vp, false)
        )
    }

    /**
     * Each bind creates a new LinearLayoutManager and LegoAdapter for the nested RecyclerView. The
     * previous entry's adapter and rows are replaced, not reused.
     */
    override fun a(viewHolder: TaskListHolder, data: TaskListBean) {
        viewHolder.recyView.apply {
            // Nested scrolling is off, so the outer list handles scrolling and the inner list only
            // lays out its rows.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            val legoAdapter = LegoAdapter().apply {
                a(TaskItemDelegate())
            }
            adapter = legoAdapter
            legoAdapter.b(data.taskList)
        }
    }

    inner class TaskListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyView: RecyclerView by bindView(R.id.recycler_view)
    }
}
