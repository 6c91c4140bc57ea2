/*
 * Renders one reward list entry as a nested three-column grid whose cells are drawn by
 * RewardItemDelegate.
 */
package com.lorrenia.voicex.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.LegoAdapter
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R
import com.lorrenia.voicex.user.bean.TaskRewardListBean

class RewardListDelegate : ItemDelegate<TaskRewardListBean, RewardListDelegate.RewardListHolder>() {

  override fun a(vp: ViewGroup): RewardListHolder {
    return RewardListHolder(
        LayoutInflater.from(vp.context)
            .inflate(R.layout.item_my_level_reward, vp, false)
    )
  }

  /**
   * Each bind builds a new GridLayoutManager and LegoAdapter and replaces the nested
   * RecyclerView's adapter, so nothing from a previous entry's rewards carries over.
   */
  override fun a(viewHolder: RewardListHolder, data: TaskRewardListBean) {
    viewHolder.recyView.apply {
      // Nested scrolling is off, so scroll gestures go to the outer list rather than the inner
      // grid.
      isNestedScrollingEnabled = false
      // Three columns, so for example 7 rewards lay out in rows of 3, 3 and 1.
      layoutManager = GridLayoutManager(context, 3)
      val legoAdapter = LegoAdapter().apply {
        a(RewardItemDelegate())
      }
      adapter = legoAdapter
      legoAdapter.b(data.rewardList)
    }
  }

  inner class RewardListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val recyView: RecyclerView by bindView(R.id.recycler_view)
  }
}
