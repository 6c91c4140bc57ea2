/*
 * Inflates the daily task row layout against its parent without attaching it, and exposes the
 * row's reward list, looked up lazily on first use, for a caller to fill.
 */
package com.lorrenia.quasato.familylib.rank

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.familylib.R

class DailyRewardTaskHolder(page: String, parentView: ViewGroup) : FamilyTaskBaseHolder(page,
                                                                                  LayoutInflater.from(parentView.context).inflate(R.layout.item_family_task_daily, parentView, false)){

    val llRewardContainer: RecyclerView by lazy {
        itemView.findViewById<RecyclerView>(R.id.ll_reward_container)
    }
}
