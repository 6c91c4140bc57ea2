/*
 * Binds one family task group row: the holder shows the group, a tap anywhere on the row calls
 * onTaskClick, and the group's list is shown in the nested llRewardContainer through a
 * FamilyTaskChildItemAdapter. Each bind with a non-null list replaces the stored child adapter, so
 * moveChildTask reorders only the children of the group bound last.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.quavarex.lego.ItemDelegate
import com.lorrenia.common.view.decoration.SpaceItemDecoration
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter.FamilyTaskChildItemAdapter
import com.lorrenia.quasato.familylib.bean.FamilyTaskBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskListBean
import com.lorrenia.quasato.familylib.rank.DailyRewardTaskHolder

/**
 * 任务的列表
 */
class FamilyTaskGroupAdapter(private val page: String,
                             var mExchangeInteraction: ExchangeInteraction) : ItemDelegate<FamilyTaskGroupAdapter.FamilyTaskGroupItem, DailyRewardTaskHolder>() {

    override fun a(parent: ViewGroup): DailyRewardTaskHolder {
        return DailyRewardTaskHolder(page, parent)
    }

    override fun a(holder: DailyRewardTaskHolder, bean: FamilyTaskGroupItem) {
        holder.bindTask(bean)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mExchangeInteraction.onTaskClick()
            }

        })
        bean.list?.let {
            val taskAdapter = FamilyTaskChildItemAdapter(page, it, bean, mExchangeInteraction)
            adapter = taskAdapter
            val item = SpaceItemDecoration(1, ResourceUtils.getDrawable(R.drawable.discover_family_divider))
            item.drawLast = false
            // Holders are reused, so the divider is added only while none is attached; without
            // this check each rebind would stack another divider.
            if (holder.llRewardContainer.itemDecorationCount == 0) holder.llRewardContainer.addItemDecoration(item)
            holder.llRewardContainer.setAdapter(taskAdapter)
            holder.llRewardContainer.setLayoutManager(LinearLayoutManager(holder.itemView.context))
            holder.llRewardContainer.setItemAnimator(DefaultItemAnimator())
        }
    }

    private var adapter: FamilyTaskChildItemAdapter? = null

    class FamilyTaskGroupItem(task: FamilyTaskBean) : FamilyTaskBean(task)

    /**
     * Removes the bean by equality and reinserts it at toPosition; fromPosition is used only in
     * the bounds check and the move notification. With 5 children, a move from 3 to 0 puts the
     * bean first and notifies 3→0, while a toPosition of 5 does nothing.
     */
    fun moveChildTask(gotChildTaskItemBean: FamilyTaskListBean, fromPosition: Int, toPosition: Int) {
        adapter?.let {
            if (fromPosition < it.itemCount && toPosition < it.itemCount) {
                it.listBeans.remove(gotChildTaskItemBean)
                it.listBeans.add(toPosition, gotChildTaskItemBean)
                it.notifyItemMoved(fromPosition, toPosition)
            }

        }
    }
}
