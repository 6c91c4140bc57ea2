/*
 * Daily-task row that inflates its own layout and passes the page name to the shared task holder
 * for title, tips and list binding. It adds a RecyclerView for rewards.
 */
package com.lorrenia.quasato.familylib.rank

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.familylib.R

open class DailyTaskViewHolder(page: String, parentView: ViewGroup)
    : FamilyTaskBaseHolder(page, LayoutInflater.from(parentView.context).inflate(R.layout.item_family_task_daily, parentView, false)) {
    val llRewardContainer: RecyclerView by bindView(R.id.ll_reward_container)
}
