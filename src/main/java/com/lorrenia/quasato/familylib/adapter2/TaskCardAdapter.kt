/*
 * Binds a daily task card whose items sit in a nested list run by a FamilyTaskChildItemAdapter,
 * built fresh on each bind. The adapter field keeps only the child adapter from the latest bind,
 * and moveItem reorders one item in it with a move animation. Card taps go to onTaskClick.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.quavarex.lego.d_2
import com.lorrenia.common.view.decoration.SpaceItemDecoration
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter.FamilyTaskChildItemAdapter
import com.lorrenia.quasato.familylib.bean.FamilyTaskBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskListBean
import com.lorrenia.quasato.familylib.rank.DailyTaskViewHolder

class TaskCardAdapter(private val page: String, var mExchangeInteraction: ExchangeInteraction) : d_2<DailyTaskViewHolder, TaskCardAdapter.TaskItemBean>() {

    private var adapter: FamilyTaskChildItemAdapter? = null

    override fun a(parent: ViewGroup): DailyTaskViewHolder {
        return DailyTaskViewHolder(page, parent)
    }

    override fun a(holder: DailyTaskViewHolder, bean: TaskItemBean) {
        holder.bindTask(bean)
        holder.itemView.setOnClickListener {
            mExchangeInteraction.onTaskClick()
        }
        bean.isJoinFamily?.let {
            if (it == 1) {
                holder.mongoliaView.visibility = View.GONE
            } else {
                holder.mongoliaView.visibility = View.VISIBLE
                holder.mongoliaView.setBackgroundColor(ResourceUtils.getColor(R.color.family_task_card_mongolia_color))
            }
        }
        // A null list leaves the nested list and the adapter field as an earlier bind left them.
        bean.list?.let { list ->
            adapter = FamilyTaskChildItemAdapter(page, list, bean, mExchangeInteraction)
            val divider = SpaceItemDecoration(1, ResourceUtils.getDrawable(R.drawable.discover_family_divider)).apply {
                drawLast = false
            }
            // The divider is added only when none exists, so rebinding a recycled holder doesn't
            // stack decorations.
            if (holder.llRewardContainer.itemDecorationCount == 0) {
                holder.llRewardContainer.addItemDecoration(divider)
            }
            holder.llRewardContainer.adapter = adapter
            holder.llRewardContainer.layoutManager = LinearLayoutManager(holder.itemView.context)
            holder.llRewardContainer.itemAnimator = androidx.recyclerview.widget.DefaultItemAnimator()
        }
    }

    /**
     * Both positions must be below the child item count or nothing happens. The item is removed by
     * equality and put back at toPos, so moving from 0 to 2 among three items makes it last.
     */
    fun moveItem(gotChildTaskItemBean: FamilyTaskListBean, fromPos: Int, toPos: Int) {
        adapter?.let { adapter ->
            val itemCount = adapter.itemCount
            if (fromPos < itemCount && toPos < itemCount) {
                adapter.listBeans.remove(gotChildTaskItemBean)
                adapter.listBeans.add(toPos, gotChildTaskItemBean)
                adapter.notifyItemMoved(fromPos, toPos)
            }
        }
    }

    class TaskItemBean(task: FamilyTaskBean) : FamilyTaskBean(task)
}
