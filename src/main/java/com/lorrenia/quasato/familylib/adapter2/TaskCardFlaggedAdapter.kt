/*
 * Binds a daily task card with a flagEnabled switch, which goes both to each DailyTaskFlagHolder
 * and to the nested FamilyTaskAdapter2 built on every bind. The adapter field holds only the
 * latest bind's child adapter, which moveItem reorders in place. Card taps go to onTaskClick, and
 * the overlay follows isJoinFamily.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.quavarex.lego.d_2
import com.lorrenia.common.view.decoration.SpaceItemDecoration
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter.FamilyTaskAdapter2
import com.lorrenia.quasato.familylib.bean.FamilyTaskBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskListBean
import com.lorrenia.quasato.familylib.rank.DailyTaskFlagHolder

class TaskCardFlaggedAdapter(private val page: String, var mExchangeInteraction: ExchangeInteraction, private val flagEnabled: Boolean) : d_2<DailyTaskFlagHolder, TaskCardFlaggedAdapter.FlaggedTaskItemBean>() {

    private var adapter: FamilyTaskAdapter2? = null

    override fun a(parent: ViewGroup): DailyTaskFlagHolder {
        return DailyTaskFlagHolder(page, parent, flagEnabled)
    }

    override fun a(holder: DailyTaskFlagHolder, bean: FlaggedTaskItemBean) {
        holder.bindTask(bean)
        holder.itemView.setOnClickListener {
            mExchangeInteraction.onTaskClick()
        }
        // The overlay is hidden when isJoinFamily is 1, shown tinted for other values, and left
        // alone when null.
        bean.isJoinFamily?.let {
            if (it == 1) {
                holder.mongoliaView2.visibility = View.GONE
            } else {
                holder.mongoliaView2.visibility = View.VISIBLE
                holder.mongoliaView2.setBackgroundColor(ResourceUtils.getColor(R.color.family_task_card_mongolia_color))
            }
        }
        // With a null list nothing below runs, so the field keeps the previous child adapter.
        bean.list?.let { list ->
            adapter = FamilyTaskAdapter2(page, list, bean, mExchangeInteraction, flagEnabled)
            val divider = SpaceItemDecoration(1, ResourceUtils.getDrawable(R.drawable.discover_family_divider)).apply {
                drawLastDivider(false)
            }
            // Adds the divider only to a container that has none yet, so rebinds add no
            // duplicates.
            if (holder.llRewardContainer3.itemDecorationCount == 0) {
                holder.llRewardContainer3.addItemDecoration(divider)
            }
            holder.llRewardContainer3.adapter = adapter
            holder.llRewardContainer3.layoutManager = LinearLayoutManager(holder.itemView.context)
            holder.llRewardContainer3.itemAnimator = androidx.recyclerview.widget.DefaultItemAnimator()
        }
    }

    /**
     * Acts only when both positions are below the child count. The item is taken out by equality
     * and put back at toPos, so moving from 2 to 0 puts it at the top, and then the move is
     * animated.
     */
    fun moveItem(gotChildTaskItemBean: FamilyTaskListBean, fromPos: Int, toPos: Int) {
        adapter?.let { adapter ->
            val itemCount = adapter.itemCount
            if (fromPos < itemCount && toPos < itemCount) {
                adapter.taskList.remove(gotChildTaskItemBean)
                adapter.taskList.add(toPos, gotChildTaskItemBean)
                adapter.notifyItemMoved(fromPos, toPos)
            }
        }
    }

    class FlaggedTaskItemBean(task: FamilyTaskBean) : FamilyTaskBean(task)
}
