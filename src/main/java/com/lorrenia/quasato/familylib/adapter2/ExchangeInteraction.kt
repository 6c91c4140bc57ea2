/*
 * Callback contract for the task-card adapters: they send card taps to onTaskClick and each item's
 * receive action to onTaskReceive.
 */
package com.lorrenia.quasato.familylib.adapter2

import com.lorrenia.quasato.familylib.bean.FamilyTaskBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskListBean

interface ExchangeInteraction {
    fun onTaskReceive(s: String, bean: FamilyTaskListBean, receiveBtnSelected: Boolean, item: FamilyTaskBean?)
    fun onJoinClick()
    fun onRefresh()
    fun onPageChanged(s: String)
    fun onTaskClick()
    fun onDismiss()
}
