/*
 * Builds a daily task row from the same layout the other daily holders use and passes the extra
 * viewAll flag on to the base holder. It exposes the reward list, found lazily on first access, so
 * a caller can fill it.
 */
package com.lorrenia.quasato.familylib.rank

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.familylib.R

class DailyTaskFlagHolder(page: String, parentView: ViewGroup, viewAll: Boolean) : FamilyTaskBaseHolder(page,
                                                                                                                                 LayoutInflater.from(parentView.context).inflate(R.layout.item_family_task_daily, parentView, false),
                                                                                                                                 viewAll){
    val llRewardContainer: RecyclerView by lazy {
        itemView.findViewById<RecyclerView>(R.id.ll_reward_container)
    }
}
