package com.lorrenia.quasato.familylib.adapter

import com.quavarex.lego.LegoAdapter
import com.lorrenia.quasato.familylib.adapter2.ExchangeInteraction
import com.lorrenia.quasato.familylib.adapter2.FamilyTaskGroupAdapter
import com.lorrenia.quasato.familylib.bean.FamilyTaskBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskListBean

/** The task page's cards ([source] is the page that they log under). */
class FamilyTaskAdapter(source: String, listener: ExchangeInteraction) : LegoAdapter() {
    private val groups = FamilyTaskGroupAdapter(source, listener)

    init {
        a(groups)
    }

    fun items(): MutableList<Any> = getItems()

    fun setItems(items: List<Any>) = b(items)

    /** Moves a task of [taskBean]'s card from [from] to [to]. */
    fun moveSubTask(taskBean: FamilyTaskBean, itemBean: FamilyTaskListBean, from: Int, to: Int) =
            groups.moveChildTask(itemBean, from, to)
}
