/*
 * Builds a SecondClassifyAdapter from the given style and hands it to the inherited a. Taps on its
 * items are relayed to this object's own listener.
 */
package com.lorrenia.quasato.general.view.classifylist.ui.item

import com.quavarex.lego.c_2
import com.lorrenia.quasato.general.view.classifylist.ui.ClassifyViewStyleModel
import com.lorrenia.quasato.general.view.classifylist.ui.holder.SecondClassifyAdapter

/**
 * 二级分类
 *
 */
class SecondClassifyItem(classifyViewStyleModel: ClassifyViewStyleModel) : c_2() {
    var listener: SecondClassifyAdapter.ItemClickListener? = null

    init {
        val classifyAdapter = SecondClassifyAdapter(classifyViewStyleModel)
        classifyAdapter.listener = object : SecondClassifyAdapter.ItemClickListener {
            override fun onSelected(id: Long?) {
                // The listener is read when the tap happens, so assigning it after construction,
                // as ParentClassifyAdapter does, still takes effect.
                listener?.onSelected(id)
            }
        }
        a(classifyAdapter)
    }
}
