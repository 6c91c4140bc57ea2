/*
 * Daily task row that inflates the daily layout unattached to its parent and answers false to the
 * base holder's needsConfirm check. It lazily exposes the reward list for a caller to populate.
 */
package com.lorrenia.quasato.familylib.rank

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.familylib.R

class DailyTaskHolder(page: String, parentView: ViewGroup) : FamilyTaskBaseHolder(page,
                                                                                  LayoutInflater.from(parentView.context).inflate(R.layout.item_family_task_daily, parentView, false)){
    override fun needsConfirm(): Boolean {
        return false
    }

    val llRewardContainer: RecyclerView by lazy {
        itemView.findViewById<RecyclerView>(R.id.ll_reward_container)
    }
}
