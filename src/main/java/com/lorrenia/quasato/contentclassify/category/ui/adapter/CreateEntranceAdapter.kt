package com.lorrenia.quasato.contentclassify.category.ui.adapter

import com.lorrenia.quasato.contentclassify.category.ui.item.EntranceItemDelegate
import com.quavarex.lego.c_2

/**
 * The entries of the create menu, in rows or ([horizontal]) side by side.
 */
class CreateEntranceAdapter(horizontal: Boolean) : c_2() {
    private val delegate = EntranceItemDelegate(horizontal)

    init {
        a(delegate)
    }

    fun setItems(items: List<Any>) {
        b(items)
    }

    fun setListener(listener: EntranceItemDelegate.OnItemClickListener?) {
        delegate.listener = listener
    }
}
